/*
 * Supplies raw status data; StatusRepositoryImpl turns its failures into null.
 */
package app.status

import com.jalvalor.android.home.status.data.StatusRaw

interface WebCall {

    suspend fun fetch(): StatusRaw
}
