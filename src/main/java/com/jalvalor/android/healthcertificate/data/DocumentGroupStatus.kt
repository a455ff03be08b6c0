package com.jalvalor.android.healthcertificate.data

//Enumeration of document group statuses
enum class DocumentGroupStatus(val value: Int) {
    /**
     * Codes run 0 to 4 in declaration order and must stay unique.
     */
    EMPTY(0), UPLOADED(1) , VALIDATED(2), REJECTED(3), AUTO_VALIDATED(4)
}
