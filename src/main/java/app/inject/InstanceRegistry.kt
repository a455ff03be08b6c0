/*
 * Keeps a private string-keyed instance map beside the constructor-supplied _koin value.
 */
package app.inject

class InstanceRegistry(private val _koin: xi.a_2) {
    private val instances = HashMap<String, Any>()
}
