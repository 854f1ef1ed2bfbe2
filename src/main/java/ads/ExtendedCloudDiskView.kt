/*
 * Marker view that adds nothing beyond the Destroyable contract.
 */
package ads

import app.base.mvp.Destroyable

interface ExtendedCloudDiskView : Destroyable
