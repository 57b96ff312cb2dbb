/*
 * Fills list rows from Recipe items, reusing recycled row views. Three flags fixed at construction
 * control the row: whether an image is shown, whether it is loaded from a URL with Picasso or from
 * a drawable named by getImage, and whether the read-time text is set. Each row also gets the name
 * and a status icon chosen by GetFlagImg.
 */
package test.mythology;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomListAdapter extends ArrayAdapter<Recipe> {
    ArrayList<Recipe> recipes;
    Context context;
    int resource;
    boolean isImages,isImagesFromInternet,isReadTime;

    public CustomListAdapter(Context context, int resource, ArrayList<Recipe> recipes,boolean isImages,boolean isImagesFromInternet,boolean isReadTime) {
        super(context, resource, recipes);
        this.recipes = recipes;
        this.context = context;
        this.resource =resource;
        this.isImages=isImages;
        this.isImagesFromInternet=isImagesFromInternet;
        this.isReadTime=isReadTime;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view=convertView;
        // A new row is inflated only when there is no recycled view; with a null root, the attach
        // argument has no effect.
        if (view==null)
        {LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view=inflater.inflate(resource,null,true);
        }


        Recipe recipe= getItem(position);
        //Image
        if (isImages )
        {
            ImageView imageView=view.findViewById(R.id.imageview_image);
            if(isImagesFromInternet){
                // Picasso loads the image into the view asynchronously, so a recycled row can show
                // its old image until the load finishes.
                Picasso.get().load(recipe.getImage()).into(imageView);
            }
            else imageView.setImageResource(context.getResources().getIdentifier(recipe.getImage(),"drawable", context.getPackageName()));

        }
        //Title
        TextView textView_name=view.findViewById(R.id.textview_title);
        textView_name.setText(recipe.getName());

        //Flag
        ImageView imageView_flag=view.findViewById(R.id.imageview_icon);
        imageView_flag.setImageResource(GetFlagImg(recipe.getFlag()));

        //Read time
        if (isReadTime){
            TextView textView_readTime=view.findViewById(R.id.textview_readtime);
            textView_readTime.setText(recipe.getReadTime());
        }

        return view;
    }

    int GetFlagImg(int flag)
    {
        // Flags 0 to 3 map to the not-read, in-progress, done and star icons; any other value gets
        // the same icon as 0.
        switch (flag){
            case 0:
                return R.drawable.noread;
            case 1:
                return R.drawable.process;
            case 2:
                return R.drawable.done;
            case 3:
                return R.drawable.star;
            default:
                return R.drawable.noread;
        }
    }
}
