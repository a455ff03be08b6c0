package common

/**
 * Thrown when the server answers a request with HTTP 401.
 */
class UnauthorizedException : Exception()
