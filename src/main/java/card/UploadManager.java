package card;

import androidx.cardview.widget.CardView;

/**
 * An adapter of a card pager (cn.galvivo.ui.view.CardView.CardViewPage) that hands out the card of
 * each page.
 */
public interface UploadManager {
    CardView getCardViewAt(int index);
}
