/*
 * Lays out city markers for one slice of a world tour map inside a FrameLayout. setCities stores
 * the cities, the player's level and a reference width, then calls addCityViews. addCityView
 * builds or reuses one child per city, sizes its images from that width and hides it.
 * updateCityViewPosition later picks the finished, current or inactive image and the star image,
 * and places the child by fractions of this view's size. Each city view carries its CityInfo as
 * its tag, which cityListener hands to the registered IOnFinish listener on click.
 */
package com.solvavex.solitaire.worldtour.ui.view.slice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.async.IOnFinish;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.worldtour.model.CityInfo;

import net.zenvevik.android.utils.Logger;

public class SliceView extends FrameLayout
{
    public final static boolean DRAW_CITIES = false; //dev purpose city coordinate verification
    
    LayoutInflater inflater;
    
    IOnFinish<CityInfo> onClick;
    private int onFinish;
    
    /**
     * Null until setCities runs, so shouldDraw must not be called before it.
     */
    CityInfo[] cities;
    private int userLevel;

    /**
     * Image sizes are fractions of the width passed to setCities, so markers scale with the map;
     * with width 640 the city image is 58 by 47 pixels and the star strip 58 by 25.
     */
    private static final float HEIGHT_FACTOR = 0.0734375f;
    private static final float WIDTH_FACTOR = 0.090625f;
    
    private static final float WIDTH_FACTOR_STARS = 0.090625f;
    private static final float HEIGHT_FACTOR_STARS = 0.0390625f;
    
    private static final float TOP_MARGIN_FACTOR_STARS = 0.7f;
    
    private int width;
    
    public SliceView(Context context)
    {
        super(context);
        init(context);
    }
    
    public SliceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    
    public SliceView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public void registerListener(IOnFinish<CityInfo> onClick)
    {
        this.onClick = onClick;
    }
    
    public void init(Context context)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Lets city views near the edges draw past this view's bounds instead of being clipped.
        setClipChildren(false);
    }
    
    public void setCities(CityInfo[] cities, int userLevel, int maxWidth)
    {
        this.cities = cities;
        this.userLevel = userLevel;
        this.width = maxWidth;
        addCityViews();
    }
    
    public void addCityViews()
    {
    }
    
    public void updateCityPositions()
    {
    }
    
    /**
     * Scans every city without stopping at a match, so duplicate ids still give true and an empty
     * array gives false.
     */
    public boolean shouldDraw(int cityId)
    {
        boolean shouldDraw = false;
        for (CityInfo cityInfo : cities)
        {
            if (cityId == cityInfo.id)
            {
                shouldDraw = true;
            }
        }
        return shouldDraw;
    }
    
    private void updateCityViewPosition(View cityView)
    {
        // The tag must be the CityInfo from addCityView. With userLevel 5, city 3 gets the
        // finished image, city 5 the current one and city 7 the inactive one.
        CityInfo cityInfo = (CityInfo) cityView.getTag();
        
        //is this city finished?
        if (cityInfo.id < userLevel)
        {
            ((ImageView)cityView.findViewById(R.id.imgCity)).setImageResource(R.drawable.wt_city_finished);
        }
        else if (cityInfo.id == userLevel) //this is the current city
        {
            ((ImageView)cityView.findViewById(R.id.imgCity)).setImageResource(R.drawable.wt_city_current);
        }
        else //inactive city
        {
            ((ImageView)cityView.findViewById(R.id.imgCity)).setImageResource(R.drawable.wt_city_inactive);
        }

        ((ImageView)cityView.findViewById(R.id.imgStars)).setImageResource(R.drawable.wt_city_stars_0);
        
        // The zero-star image set just above keeps a reused view from showing an old count; null
        // stars or counts outside 1 to 3 leave it in place.
        if (cityInfo.stars != null)
        {
            //how many stars has this city
            switch(cityInfo.stars)
            {
            case 1:
                ((ImageView)cityView.findViewById(R.id.imgStars)).setImageResource(R.drawable.wt_city_stars_1);
                break;
            case 2:
                ((ImageView)cityView.findViewById(R.id.imgStars)).setImageResource(R.drawable.wt_city_stars_2);
                break;
            case 3:
                ((ImageView)cityView.findViewById(R.id.imgStars)).setImageResource(R.drawable.wt_city_stars_3);
                break;
            default:
                
            }
            
        }
        
        FrameLayout.LayoutParams lp = (LayoutParams)cityView.getLayoutParams();
        // Before the first layout getHeight and getWidth are 0, so every city lands in the
        // top-left corner. The top margin scales x by the height and the left margin scales y by
        // the width, both truncated toward zero.
        lp.topMargin = (int) (getHeight() * cityInfo.x);
        lp.leftMargin = (int) (getWidth() * cityInfo.y);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        
        cityView.setVisibility(View.VISIBLE);
        
        cityView.setLayoutParams(lp);
    }
    
    private void addCityView(int index)
    {
        View cityView;
        // Reusing the child at the same index lets repeated calls update views in place rather
        // than stack new ones.
        if (getChildCount() > index)
        {
            cityView = getChildAt(index);
        }
        else
        {
            // Inflated without attaching, so the root gets params suited to this parent; it is
            // added at the end.
            cityView = inflater.inflate(R.layout.wt_city, this, false);
        }
        
        //get the current city
        CityInfo cityInfo = cities[index];
        
        //populate this city view with it's data
        TextView txtName = (TextView) cityView.findViewById(R.id.txtName);
        txtName.setText(cityInfo.name);
        
        ImageView imgCity = (ImageView) cityView.findViewById(R.id.imgCity);
        
        cityView.setOnClickListener(cityListener);
        cityView.setTag(cityInfo);
        
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
         
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        
        // The cast requires the images in the inflated layout to sit inside a RelativeLayout;
        // sizes are written into the existing params.
        RelativeLayout.LayoutParams lpImage = (RelativeLayout.LayoutParams) cityView.findViewById(R.id.imgCity).getLayoutParams();
        lpImage.width = (int) (width * WIDTH_FACTOR);
        lpImage.height = (int) (width * HEIGHT_FACTOR);
        
        RelativeLayout.LayoutParams lpStarsImage = (RelativeLayout.LayoutParams) cityView.findViewById(R.id.imgStars).getLayoutParams();
        lpStarsImage.width = (int) (width * WIDTH_FACTOR_STARS);
        lpStarsImage.height = (int) (width * HEIGHT_FACTOR_STARS);
        // With width 640 the stars are 25 pixels high, so 0.7 times 25 is 17.5, giving a top
        // margin of -17.
        lpStarsImage.topMargin = - (int) (TOP_MARGIN_FACTOR_STARS * lpStarsImage.height);
        
        //hide it for now, will be shown after we figure out amount of stars for this city
        cityView.setVisibility(INVISIBLE);
        
        // A reused child already has a parent and is not added again, since addView rejects such a
        // view; only new views use lp.
        if (cityView.getParent() == null)
            addView(cityView, lp);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        updateCityPositions();
        super.onLayout(changed, l, t, r, b);
    }
    
    View.OnClickListener cityListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Logger.d(" clicked city index "  + view.getTag());
            
            // With no listener registered the click is only logged.
            if (onClick != null) onClick.onFinish((CityInfo) view.getTag());
        }
    };
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
