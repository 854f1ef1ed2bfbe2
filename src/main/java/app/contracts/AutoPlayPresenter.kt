package app.contracts

/**
 * The type ScanSource extends under this name in its own package (nothing is called on it).
 */
interface AutoPlayPresenter
