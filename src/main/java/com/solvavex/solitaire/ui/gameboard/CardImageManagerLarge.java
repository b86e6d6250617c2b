/*
 * Supplies card face images from one drawable per suit and rank, unlike the base manager's four
 * images per suit. getCardBackground picks the drawable from that suit's thirteen-entry array,
 * decodes it at a reduced sample size and caches the bitmap by suit and value. Each card is
 * therefore decoded once, until recycle. The back image and face cache live in the inherited
 * fields, and cardsHaveValue and getSizeRatio report this variant's traits to callers.
 */
package com.solvavex.solitaire.ui.gameboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;

import net.zenvevik.android.utils.Logger;

public class CardImageManagerLarge extends CardImageManager {
    // Order array of background resource
    // indexed by card value, starting with the ace
    private int [] spadeBackgrounds =
            {R.drawable.spades_1_tablet, R.drawable.spades_2_tablet, R.drawable.spades_3_tablet, R.drawable.spades_4_tablet,
             R.drawable.spades_5_tablet, R.drawable.spades_6_tablet, R.drawable.spades_7_tablet, R.drawable.spades_8_tablet,
             R.drawable.spades_9_tablet, R.drawable.spades_10_tablet, R.drawable.spades_11_tablet, R.drawable.spades_12_tablet,
                    R.drawable.spades_13_tablet};
    private int [] heartBackgrounds =
            {R.drawable.hearts_1_tablet, R.drawable.hearts_2_tablet, R.drawable.hearts_3_tablet, R.drawable.hearts_4_tablet,
             R.drawable.hearts_5_tablet, R.drawable.hearts_6_tablet, R.drawable.hearts_7_tablet, R.drawable.hearts_8_tablet,
             R.drawable.hearts_9_tablet, R.drawable.hearts_10_tablet, R.drawable.hearts_11_tablet, R.drawable.hearts_12_tablet,
                     R.drawable.hearts_13_tablet};
    private int [] diamondsBackgrounds =
            {R.drawable.diamonds_1_tablet, R.drawable.diamonds_2_tablet, R.drawable.diamonds_3_tablet, R.drawable.diamonds_4_tablet,
             R.drawable.diamonds_5_tablet, R.drawable.diamonds_6_tablet, R.drawable.diamonds_7_tablet, R.drawable.diamonds_8_tablet,
             R.drawable.diamonds_9_tablet, R.drawable.diamonds_10_tablet, R.drawable.diamonds_11_tablet, R.drawable.diamonds_12_tablet,
                     R.drawable.diamonds_13_tablet};
    private int [] clubsBackgrounds =
            {R.drawable.clubs_1_tablet, R.drawable.clubs_2_tablet, R.drawable.clubs_3_tablet, R.drawable.clubs_4_tablet,
             R.drawable.clubs_5_tablet, R.drawable.clubs_6_tablet, R.drawable.clubs_7_tablet, R.drawable.clubs_8_tablet,
             R.drawable.clubs_9_tablet, R.drawable.clubs_10_tablet, R.drawable.clubs_11_tablet, R.drawable.clubs_12_tablet,
                     R.drawable.clubs_13_tablet};

    public CardImageManagerLarge(Context context) {
        super(context);
    }

    @Override
    public boolean cardsHaveValue() {
        // True here, while the base manager answers false, so callers can tell that each face
        // image carries its own rank.
        return true;
    }

    // Returns the desired back cover of a card.
    // Favor caching images so that they don't have to be re-loaded everytime
    @Override
    public Bitmap getCardBackImage( int desiredWidth, int desiredHeight ) {
        // The back image is decoded once; later calls return it whatever width and height they ask
        // for.
        if (backImage != null ) {
            return backImage;
        }

        backImage = getScaledResource(R.drawable.backcover_slive_temp, desiredWidth, desiredHeight);

        return backImage;
    }

    // Returns the desired image of a card as a single bitmap scaled bitmap
    @Override
    public Bitmap getCardBackground( Card card, int desiredWidth, int desiredHeight )
    {
        CardValue cardValue = card.getValue();
        Suit suit = card.getSuit();

        Pair<Suit, CardValue> cardId = new Pair<Suit, CardValue>(suit, cardValue);
        // The index is rank minus one, so intValue 1 maps to entry 0 and intValue 13 to entry 12.
        // An intValue outside 1 to 13 throws ArrayIndexOutOfBoundsException on a cache miss.
        int res = 0, valueIndex = cardValue.intValue - 1;
        // Only a cache miss logs and decodes. The key is an android Pair, which compares both
        // members with equals, so a fresh Pair for the same suit and value finds the stored
        // bitmap.
        if( !bitmapTable.containsKey(cardId)) {
            Logger.d("bitmap " + card.toString() + " " + desiredWidth + " " + desiredHeight);

            switch (suit) {
                case HEARTS:
                    res = heartBackgrounds[valueIndex];
                    break;

                case SPADES:
                    res = spadeBackgrounds[valueIndex];
                    break;

                case DIAMONDS:
                    res = diamondsBackgrounds[valueIndex];
                    break;

                case CLUBS:
                    res = clubsBackgrounds[valueIndex];
                    break;

                default:
                    break;
            }

            // Only width drives scaling: inSampleSize is max(1, round(sourceWidth /
            // desiredWidth)), so a 432-pixel-wide drawable requested at 144 is decoded with a
            // sample size of 3.
            Bitmap bmp =  getScaledResource(res, desiredWidth, desiredHeight);
            bitmapTable.put(cardId, bmp);
        }

        return bitmapTable.get( cardId );
    }

    /**
     * Returns 0.75, where the base manager returns 2/3.
     */
    @Override
    public float getSizeRatio() { return 0.75f;}
}
