package com.solvavex.solitaire.ui.gameboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;

import java.util.HashMap;

/*
 * Keeps a cache of scaled card images so they are not decoded again every time
 * a card is drawn.
 */
public class CardImageManager {

    /**
     * Default card size. Its ratio, 144/216, equals the 2/3 from getSizeRatio.
     */
    public static final int DEFAULT_WIDTH = 144;
    public static final int DEFAULT_HEIGHT = 216;

    private Context context;

    // Used to hold the back cover of a card
    protected Bitmap backImage;
    // Used to hold the cache of card backgrounds as single bitmaps already scaled
    protected HashMap<Pair<Suit,CardValue>, Bitmap> bitmapTable;

    // Order array of background resource
    // index 0 is used for values up to ten, then jack, queen, king
    private int [] spadeBackgrounds =
            {R.drawable.card_spade,
                    R.drawable.card_spade_j,
                    R.drawable.card_spade_q,
                    R.drawable.card_spade_k,
            };
    private int [] heartBackgrounds =
            {R.drawable.card_heart,
                    R.drawable.card_heart_j,
                    R.drawable.card_heart_q,
                    R.drawable.card_heart_k,
            };
    private int [] diamondBackgrounds =
            {R.drawable.card_diamond,
                    R.drawable.card_diamond_j,
                    R.drawable.card_diamond_q,
                    R.drawable.card_diamond_k,
            };
    private int [] clubBackgrounds =
            {R.drawable.card_club,
                    R.drawable.card_club_j,
                    R.drawable.card_club_q,
                    R.drawable.card_club_k,
            };

    /**
     * Starts with an empty cache. Images are decoded only on first request.
     */
    public CardImageManager(Context context) {
        this.context = context;

        // Initialize the hash map
        bitmapTable = new HashMap<Pair<Suit,CardValue>, Bitmap>();
    }

    /**
     * Here all number cards of a suit share one image, so the image does not show the card's
     * value.
     */
    public boolean cardsHaveValue() {
        return false;
    }

    /**
     * Decodes the resource at a reduced sample size. Only the requested width affects the result;
     * the height is not consulted.
     */
    public Bitmap getScaledResource(int resourceId, int width, int height)
    {
        BitmapFactory.decodeResource(context.getResources(), resourceId);
        // Decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the resource's dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        // Calculate inSampleSize
        options.inSampleSize = getScaleFactor(options.outWidth, width);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        return bitmap;
    }

    /**
     * A resource 432px wide requested at 144 gives 3. A request wider than the resource gives 1,
     * never 0. The decoder may round the value down to a power of two.
     */
    private int getScaleFactor(int outWidth, int reqWidth) {
        return Math.max(1, Math.round((float)outWidth / reqWidth));
    }

    // Returns the desired back cover of a card.
    // Favor caching images so that they don't have to be re-loaded everytime
    public Bitmap getCardBackImage( int desiredWidth, int desiredHeight ) {

        // If this back image already exists, then we have it cached
        if (backImage != null ) {
            return backImage;
        }

        // Decoded once. Later calls return this bitmap whatever size they ask for.
        backImage = getScaledResource(R.drawable.backcover_slive_temp, desiredWidth, desiredHeight);

        return backImage;
    }

    // Returns the desired image of a card as a single bitmap scaled bitmap
    public Bitmap getCardBackground( Card card, int desiredWidth, int desiredHeight )
    {
        CardValue cardValue;
        // Every value up to ten collapses to TEN, so one background serves all the number cards of
        // a suit.
        if (card.getValue().intValue > 10) {
            cardValue = card.getValue();
        } else {
            cardValue = CardValue.TEN;
        }

        Suit suit = card.getSuit();

        // valueIndex below gives 0 for TEN, 1 for jack (11), 2 for queen and 3 for king, matching
        // the array order.
        int res = 0;
        // get card background according to value
        int valueIndex = cardValue.intValue - 10;

        // The key ignores the requested size, so the size of the first request for a key is the
        // one cached.
        Pair<Suit, CardValue> cardId = new Pair<Suit, CardValue>(suit, cardValue);
        // Find in hashTable if the bitmap exists, add it if doesn't, then return it
        if( !bitmapTable.containsKey(cardId)) {
            switch (suit) {
                case HEARTS:
                    res = heartBackgrounds[valueIndex];
                    break;

                case SPADES:
                    res = spadeBackgrounds[valueIndex];
                    break;

                case DIAMONDS:
                    res = diamondBackgrounds[valueIndex];
                    break;

                case CLUBS:
                    res = clubBackgrounds[valueIndex];
                    break;

                default:
                    break;
            }

            Bitmap bmp =  getScaledResource(res, desiredWidth, desiredHeight);
            bitmapTable.put(cardId, bmp);
        }

        return bitmapTable.get( cardId );
    }

    // Cleanup method
    public void recycle() {
        // Recycles every cached bitmap. bitmapTable is left null, so no card image may be
        // requested afterwards.
        if (backImage != null) {
            backImage.recycle();
            backImage = null;
        }

        for (Bitmap image : bitmapTable.values()) {
            image.recycle();
        }

        bitmapTable = null;
    }

    /**
     * Width over height of a card image.
     */
    public float getSizeRatio() { return 2.0f/3.0f;}
}
