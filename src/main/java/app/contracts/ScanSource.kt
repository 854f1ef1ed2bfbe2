/*
 * Declares ScanSource as an interface that adds nothing beyond AutoPlayPresenter.
 */
package app.contracts

interface ScanSource : AutoPlayPresenter
