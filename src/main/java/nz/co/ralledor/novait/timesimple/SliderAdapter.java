/*
 * Supplies the slider's pages: each position inflates custom_slider_view and fills it with the
 * image, title and description at that index of three parallel resource arrays. The inflated page
 * view is itself the key object, so isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public class SliderAdapter extends PagerAdapter {

    private Context context;

    SliderAdapter(Context context) {
        this.context = context;
    }

    private int[] list_images = {
            R.drawable.logo_slider_schedule,
            R.drawable.logo_slider_availability,
            R.drawable.logo_slider_timesheet
    };

    private int[] list_titles = {
            R.string.title_schedule,
            R.string.title_availability,
            R.string.title_timesheet
    };

    private int[] list_descriptions = {
            R.string.description_schedule,
            R.string.description_availability,
            R.string.description_timesheet
    };

    @Override
    public int getCount() {
        // The count comes from the titles, so all three arrays must keep the same length and
        // order, or instantiateItem will index past the end.
        return list_titles.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching, because the view is added to the container explicitly below.
        View view = layoutInflater.inflate(R.layout.custom_slider_view, container, false);

        LinearLayout linearLayout = view.findViewById(R.id.slide_linear_layout);
        ImageView slideImage = view.findViewById(R.id.slide_image);
        TextView slideTitle = view.findViewById(R.id.slide_title);
        TextView slideDescription = view.findViewById(R.id.slide_description);

        linearLayout.setBackgroundResource(R.color.white);
        slideImage.setImageResource(list_images[position]);
        slideTitle.setText(list_titles[position]);
        slideDescription.setText(list_descriptions[position]);

        // The pager expects instantiateItem to add the page view itself; without this line the
        // page would never appear.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // The cast requires the root of custom_slider_view to be a LinearLayout; any other root
        // type would throw here.
        container.removeView((LinearLayout) object);
    }
}
