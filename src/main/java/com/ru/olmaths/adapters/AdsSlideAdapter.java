/*
 * Shows a swipeable image carousel built from a JSON array of ads. Each page inflates an image
 * layout and loads the entry's "image" path with Glide. Tapping a page opens the detail screen and
 * passes that entry's JSON as an extra. The inflated layout view serves as the page key, so
 * isViewFromObject compares by equality and destroyItem can cast the key back to a View to remove
 * it.
 */
package com.ru.olmaths.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ru.olmaths.AdsDetailActivity;
import com.ru.olmaths.R;
import com.ru.olmaths.helpers.HelperMethods;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsSlideAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private JSONArray adsArray;
    public AdsSlideAdapter(Context context, JSONArray adsArray){
        this.context = context;
        this.adsArray = adsArray;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // The page count comes from the array each time it is asked, so it tracks entries added to
        // or removed from the same array.
        return adsArray.length();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.display_advertisement, container, false);
        ImageView imageView = imageLayout.findViewById(R.id.ivImage);

        try {
            final JSONObject obj = adsArray.getJSONObject(position);
            // The stored value is appended to the site URL as it is, with no separator added
            // between the two.
            String imageRef =  HelperMethods.siteUrl+ obj.getString("image");
            // Glide shows the loading drawable until the image arrives, and the not-found drawable
            // if the load fails.
            Glide.with(context)
                    .load(imageRef)
                    .apply(new RequestOptions().placeholder(R.drawable.loading_image)
                            .error(R.drawable.image_not_found))
                    .into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, AdsDetailActivity.class);
                    intent.putExtra("objData",obj.toString());
                    // This flag lets startActivity work from the stored context even when that
                    // context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            // The page is added only once its entry has parsed; after a JSONException the layout
            // is still returned as the key but is not added to the container.
            container.addView(imageLayout, 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // No pager state is saved, so after a restore the pages are rebuilt from the array.
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {

    }
}
