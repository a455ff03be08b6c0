package app.core

import java.io.IOException

/**
 * An IOException, so callers catching I/O failures also catch this.
 */
class SocialLoginRequiredException :
    IOException("Social login registration required")
