/*
 * Lists the four tile looks; layouts pick one by ordinal, so the order of the constants matters.
 */
package app.badge

/**
 * The look of a More-menu tile (CustomButtonTileLayout), matching the frequent-flyer tiers; the tileType attribute
 * holds the ordinal.
 */
enum class TileTier {
    STANDARD,
    SILVERTIER,
    GOLDTIER,
    BLUETIER
}
