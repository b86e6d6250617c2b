/*
 * Binds the cities of a WorldTourPlayerInfo to list rows. Each row gets a name, a city image
 * picked from the user level, a star image picked from the star count and sizes scaled from the
 * parent's width. A click hands the row's city to the listener. Positions map to city ids by
 * adding one, so the map must hold ids 1 through getCount(). setData supplies the player and
 * refreshes the list; until then getCount() is 0.
 */
package com.solvavex.solitaire.worldtour.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.async.IOnFinish;
import com.solvavex.build.Assert;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.worldtour.model.CityInfo;
import com.solvavex.solitaire.worldtour.model.WorldTourPlayerInfo;

/**
 * builds the cities
 * 
 */

public class CityAdapter extends BaseAdapter implements IChildAdapter {
    WorldTourPlayerInfo playerInfo;

    public class CityViewHolder extends RelativePositionedViewHolder {

        public ImageView imgCity;
        public TextView txtName;
        public ImageView imgStars;

        @Override
        public String toString() {
            return super.toString() + " city " + (txtName != null ? txtName.getText() : "no name");
        }
    }

    LayoutInflater inflater;
    IOnFinish<CityInfo> cityListener;
    /**
     * These are fractions of the parent width. At 1600 px the city image is 145 by 117 px
     * (0.0734375 × 1600 = 117.5, truncated) and the star image is 145 by 62 px.
     */
    private static final float WIDTH_FACTOR = 145f / 1600f;
    private static final float HEIGHT_FACTOR = 0.0734375F;
    private static final float TOP_MARGIN_FACTOR_STARS = -63f / 90f;
    /**
     * Scales the star image's bottom margin by its own height: a 62 px height gives -12 px (-12.4
     * truncated toward zero).
     */
    private static final float BOT_MARGIN_FACTOR_STARS = -18f / 90f;
    private static final float WIDTH_FACTOR_STARS = 145f / 1600f;
    private static final float HEIGHT_FACTOR_STARS = 0.0390625F;

    public CityAdapter(Context context, IOnFinish<CityInfo> onFinish) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cityListener = onFinish;
    }

    public CityAdapter setData(WorldTourPlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getCount() {
        return playerInfo != null && playerInfo.getCityMap() != null ? playerInfo.getCityMap().size() : 0;
    }

    @Override
    public CityInfo getItem(int position) {
        // For example, position 4 reads city id 5.
        CityInfo city = playerInfo.getCityMap().get(position + 1);
        Assert.True(city != null, "unpopulated city :) get it? " + (position + 1));
        return city;
    }

    @Override
    public long getItemId(int position) {
        // Ids run in reverse: with 10 cities, position 0 gets id 9 and position 9 gets id 0.
        return getCount() - 1 - position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view keeps the holder initView tagged it with, so only new views are
        // inflated.
        if (view == null) {
            view = initView(position, parent);
        }
        CityViewHolder cityViewTag = (CityViewHolder) view.getTag();
        mapView(position, view, cityViewTag, parent);
        return view;
    }

    private void mapView(final int position, View view, CityViewHolder cityViewTag, ViewGroup parent) {
        final CityInfo city = getItem(position);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cityViewTag.imgCity.getLayoutParams();
        layoutParams.width = (int) (parent.getWidth() * WIDTH_FACTOR);
        layoutParams.height = (int) (parent.getWidth() * HEIGHT_FACTOR);

        LinearLayout.LayoutParams sparams = (LinearLayout.LayoutParams) cityViewTag.imgStars
                .getLayoutParams();
        sparams.width = (int) (parent.getWidth() * WIDTH_FACTOR_STARS);
        sparams.height = (int) (parent.getWidth() * HEIGHT_FACTOR_STARS);
        sparams.bottomMargin = (int) (sparams.height * BOT_MARGIN_FACTOR_STARS);

        cityViewTag.txtName.setText(city.name);

        // With userLevel 3, city 2 shows finished, city 3 current and city 4 inactive. equals
        // compares the boxed values; == would compare references.
        if (city.id < playerInfo.getUserLevel()) {
            cityViewTag.imgCity.setImageResource(R.drawable.wt_city_finished);
        } else if (city.id.equals(playerInfo.getUserLevel())) {
            cityViewTag.imgCity.setImageResource(R.drawable.wt_city_current);
        } else {
            cityViewTag.imgCity.setImageResource(R.drawable.wt_city_inactive);
        }

        // Set to the zero-star image first so a recycled view never keeps the previous city's
        // stars. Null, 0 or counts above 3 keep this image.
        cityViewTag.imgStars.setImageResource(R.drawable.wt_city_stars_0);
        if (city.stars != null) {
            switch (city.stars) {
            case 1:
                cityViewTag.imgStars.setImageResource(R.drawable.wt_city_stars_1);
                break;
            case 2:
                cityViewTag.imgStars.setImageResource(R.drawable.wt_city_stars_2);
                break;
            case 3:
                cityViewTag.imgStars.setImageResource(R.drawable.wt_city_stars_3);
                break;
            }
        }

        cityViewTag.setX(city.y);
        cityViewTag.setY(city.x);
        cityViewTag.setAdapterIndex(position);

        // A new listener on each bind captures this row's city, so a recycled view reports the
        // city it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityListener != null) {
                    cityListener.onFinish(city);
                }
            }
        });
    }

    private View initView(int position, ViewGroup parent) {
        // The result is discarded; the call only runs getItem's check that a city exists for this
        // position.
        getItem(position);
        View view = inflater.inflate(R.layout.wt_city, parent, false);
        CityViewHolder cityViewTag = new CityViewHolder();

        cityViewTag.txtName = (TextView) view.findViewById(R.id.txtName);
        cityViewTag.imgCity = (ImageView) view.findViewById(R.id.imgCity);
        cityViewTag.imgStars = (ImageView) view.findViewById(R.id.imgStars);

        view.setTag(cityViewTag);
        return view;
    }

    @Override
    public int getStartIndex(int parentIndex) {
        // Scans from the top for the first match. The result is 0 when nothing matches, which
        // reads the same as a match at position 0.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getSliceIndex() == parentIndex) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getEndIndex(int parentIndex) {
        // Scans from the end for the last match, and also falls back to 0.
        for (int i = getCount() - 1; i >= 0; i--) {
            if (getItem(i).getSliceIndex() == parentIndex) {
                return i;
            }
        }
        return 0;
    }

}
