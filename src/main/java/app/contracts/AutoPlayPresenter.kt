package app.contracts

/**
 * The type ScanSource extends under this name in its own package (no file holds it; nothing is
 * called on it).
 */
interface AutoPlayPresenter
