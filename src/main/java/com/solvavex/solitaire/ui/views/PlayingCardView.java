/*
 * Renders one playing card. Without a CardViewManager it paints a plain debug card with text; with
 * one it draws the face or back bitmap from its CardImageManager, scaled to the view width and
 * centered vertically. Measuring keeps the width-to-height ratio held in cardSizeRatio. setCard
 * registers the view on the card's event bus, and each CardStateChangedEvent then triggers a
 * redraw.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;
import com.solvavex.solitaire.game.events.CardStateChangedEvent;
import com.solvavex.solitaire.ui.Typefaces;
import com.solvavex.solitaire.ui.gameboard.CardViewManager;
import com.squareup.otto.Subscribe;

public class PlayingCardView extends View {
    /**
     * Width divided by height, so a card 120 wide is about 180 tall.
     */
    public static final float CARD_SIZE_RATIO = 0.6666667F;
    public static final int CARD_DEFAULT_WIDTH_DP = 60;
    private Paint backgroundPaint;
    private Paint textPaint;
    private boolean txtEnabled = true;
    private float cardSizeRatio = CARD_SIZE_RATIO;
    private Rect bitmapRect;
    private RectF drawRect;

    private Card card;
    private RectF backgroundRect;
    private float symbolSize;
    private float textSize;
    private int defaultPadding;
    private int defaultWidth;

    public void setCardSizeRatio(float cardSizeRatio) {
        this.cardSizeRatio = cardSizeRatio;
    }

    public float getCardSizeRatio() {
        return cardSizeRatio;
    }

    public void setTextEnabled(boolean txtEnabled) {
        this.txtEnabled = txtEnabled;
    }

    public boolean isTextEnabled() {
        return txtEnabled;
    }

    public PlayingCardView(Context context) {
        super(context);
        init();
    }

    public PlayingCardView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private void init() {
        // init runs from the constructors while card is still null, so every new view starts with
        // an ace of spades placeholder that is not registered on any event bus.
        if (card == null) {
            card = new Card(Suit.SPADES, CardValue.ACE);
        }
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typefaces.get(getContext(), "roboto/Roboto-Regular.ttf"));
        backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The view has no size yet at this point, so this is 0 by 0 until onSizeChanged replaces
        // it.
        backgroundRect = new RectF(0, 0, getWidth(), getHeight());
        // Padding and default width are converted from dp to pixels for the current display.
        defaultPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CARD_DEFAULT_WIDTH_DP, getResources().getDisplayMetrics());
    }

    private CardViewManager cardViewManager;

    /**
     * Value text is drawn only when the card images lack it. The ratio change requests no new
     * layout, so it applies from the next measure.
     */
    public void setCardViewManager(CardViewManager cardViewManager) {
        this.cardViewManager = cardViewManager;
        setTextEnabled(!cardViewManager.getCardImageManager().cardsHaveValue());
        setCardSizeRatio(cardViewManager.getCardImageManager().getSizeRatio());
    }

    public Card getCard() {
        return card;
    }

	/**
	 * card must not be null. Registering lets onCardStateChanged receive the card's events, and
	 * the text color follows the suit color.
	 */
	public void setCard(Card card) {
		this.card = card;
		card.setCardView(this);
		this.card.getEventBus().register(this);
		textPaint.setColor(card.getSuit().getColor() == Suit.Color.RED ? Color.RED : Color.BLACK);
	}

	public void removeFromParent() {
		ViewGroup parent = (ViewGroup) this.getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}
	
	public boolean isFaceDown() {
		// A missing card counts as face down.
		return card == null || !card.isVisible();
	}
	
	@Subscribe
	public void onCardStateChanged(CardStateChangedEvent e) {
		invalidate();
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Retrieve the width and height suggested by the real layout.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        // With no width constraint the width falls back to CARD_DEFAULT_WIDTH_DP, so an
        // unspecified height then comes out at about 90.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = CARD_DEFAULT_WIDTH_DP;
        }

        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                height = (int) (widthSize / getCardSizeRatio());
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                if (widthMode == MeasureSpec.UNSPECIFIED) {
                    height = heightSize;
                    width = (int) (height * getCardSizeRatio());
                } else if (widthMode == MeasureSpec.EXACTLY) {
                    width = widthSize;
                    // Example: an exact width of 120 with at most 500 height gives 120 by 180;
                    // with at most 150 height it gives 120 by 150.
                    height = Math.min((int) (width / getCardSizeRatio()), heightSize);
                } else if (widthMode == MeasureSpec.AT_MOST) {
                    // Example: at most 300 by 300 gives height min(450, 300) = 300 and width 200;
                    // the check below only fires when the ratio-derived width exceeds the allowed
                    // width.
                    height = Math.min((int) (widthSize / getCardSizeRatio()), heightSize);
                    width = (int) (height * getCardSizeRatio());
                    if (width > widthSize) {
                        width = widthSize;
                        height = Math.min((int) (widthSize / getCardSizeRatio()), heightSize);
                    }
                } else {
                    height = 0;
                    width = widthSize;
                }
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                if (widthMode == MeasureSpec.UNSPECIFIED) {
                    width = (int) (height * getCardSizeRatio());
                } else if (widthMode == MeasureSpec.AT_MOST) {
                    // Example: an exact height of 150 with at most 80 width gives min(100, 80) =
                    // 80 wide.
                    width = Math.min((int) (height * getCardSizeRatio()), widthSize);
                } else {
                    width = widthSize;
                }
                break;
            default:
                width = widthSize;
                height = 0;
        }

        setMeasuredDimension(width, height);
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Text and symbol sizes scale with height: h = 150 gives 30 and 75 pixels.
		textSize = h * 0.2f;
        symbolSize = h * 0.5f;
		backgroundRect = new RectF(0, 0, w, h);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (cardViewManager == null) {
            drawDebug(canvas);
        } else {
            int width = getWidth();
            int height = getHeight();
            // Returns before any bitmap is requested while the view has no size.
            if (width == 0 || height == 0) {
                return;
            }
            Bitmap bitmap = cardViewManager.getCardImageManager().getCardBackground(card, width, height);
            // Created once from the first face bitmap and reused as the source rectangle for later
            // draws, including draws of the back image.
            if (bitmapRect == null) {
                bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }

            // Scales the bitmap to the canvas width and centers it: a 100 by 160 canvas with a 200
            // by 280 bitmap gives scale 0.5, height 140, offset 10 and drawRect (0, 10, 100, 150).
            float aspectRatio = (float) canvas.getWidth() / (float) bitmap.getWidth();
            int desiredHeight = (int) (bitmap.getHeight() * aspectRatio);
            int topOffset = (canvas.getHeight() - desiredHeight) / 2;
            if (drawRect == null) {
                drawRect = new RectF();
            }
            drawRect.set(0, topOffset, canvas.getWidth(), topOffset + desiredHeight);

            // The face bitmap is still requested first, and its size sets drawRect before the back
            // image replaces it.
            if (isFaceDown()) {
                bitmap = cardViewManager.getCardImageManager().getCardBackImage(width, height);
            }

            canvas.drawBitmap(bitmap, bitmapRect, drawRect, backgroundPaint);

            if (isTextEnabled() && !isFaceDown()) {
                textPaint.setTextSize(textSize);
                textPaint.setTextAlign(Align.LEFT);
                // ascent is negative, so subtracting it moves the baseline down until the top of
                // the text sits at the padding.
                canvas.drawText(card.getValue().toString(), defaultPadding, defaultPadding - textPaint.ascent(), textPaint);
            }
            // The glow paint is drawn over the finished card while the parent pile is glowing.
            if (getParent() instanceof CardPileLayout && ((CardPileLayout) getParent()).isGlow()) {
                canvas.drawRoundRect(drawRect, 3, 3, ((CardPileLayout) getParent()).getGlowPaint());

            }
        }
    }

    private void drawDebug(Canvas canvas) {
        if (isFaceDown()) {
            backgroundPaint.setColor(Color.LTGRAY);
        } else {
            backgroundPaint.setColor(Color.WHITE);
        }
        backgroundPaint.setStyle(Style.FILL);
        // Filled first, then stroked in black with the same rectangle to give the outline.
        canvas.drawRoundRect(backgroundRect, 3, 3, backgroundPaint);

        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Style.STROKE);
        canvas.drawRoundRect(backgroundRect, 3, 3, backgroundPaint);

        if (card != null) {
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Align.LEFT);
            canvas.drawText(card.getValue().toString(), defaultPadding, defaultPadding - textPaint.ascent(), textPaint);

            textPaint.setTextAlign(Align.RIGHT);
            canvas.drawText(card.getSuit().toString(), getWidth() - defaultPadding, defaultPadding - textPaint.ascent(), textPaint);

            textPaint.setTextSize(symbolSize);
            textPaint.setTextAlign(Align.CENTER);

            // Large centered suit; its baseline sits at 40% of the height plus symbolSize, e.g. 60
            // + 75 = 135 for h = 150.
            canvas.drawText(card.getSuit().toString(), getWidth() / 2.0f, getHeight() * 0.4f + symbolSize, textPaint);
        }
    }
}
