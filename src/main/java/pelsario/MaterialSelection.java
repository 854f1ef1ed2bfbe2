/*
 * Process-wide holder for material-square state: favorite and material item lists, a refresh flag
 * and a last timestamp, reached through the lazily created getInstance singleton. Fields are
 * public and nothing here synchronizes access to them after creation.
 */
package pelsario;

import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;

import java.util.ArrayList;
import java.util.List;

public class MaterialSelection {
    public static MaterialSelection instance;
    public boolean isRefreshing = false;
    public List<MaterialSquareInfo.MaterialItem> favoriteItems;
    public List<MaterialSquareInfo.MaterialItem> materialItems;

    /**
     * -1 marks that no timestamp is recorded; resetTimestamp restores it.
     */
    public long lastTimestamp = -1L;

    public static MaterialSelection getInstance() {
        if (instance == null) {
            synchronized (MaterialSelection.class) {
                if (instance == null) {
                    instance = new MaterialSelection();
                }
            }
        }
        return instance;
    }

    public void resetTimestamp() {
        lastTimestamp = -1L;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public List<MaterialSquareInfo.MaterialItem> getFavoriteItems() {
        // Creates the list lazily, so the getters never return null, even after a setter stored
        // null; the returned list is the stored one, so edits to it change shared state.
        if (favoriteItems == null) {
            favoriteItems = new ArrayList<>();
        }
        return favoriteItems;
    }

    public List<MaterialSquareInfo.MaterialItem> getMaterialItems() {
        if (materialItems == null) {
            materialItems = new ArrayList<>();
        }
        return materialItems;
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public void setFavoriteItems(List<MaterialSquareInfo.MaterialItem> favoriteItems) {
        this.favoriteItems = favoriteItems;
    }

    public void setMaterialItems(List<MaterialSquareInfo.MaterialItem> materialItems) {
        this.materialItems = materialItems;
    }
}
