package app.core

// Singleton object that extends BaseComponents
object DefaultBaseComponents : BaseComponents()
