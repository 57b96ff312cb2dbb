/*
 * Shows one stored story in a WebView inside a scroll view and remembers the reading spot, a
 * read-state flag, the text zoom and a light or dark theme. onCreate reads the launch extras,
 * loads the story row from ListStories, reads zoom and theme from a private settings file, builds
 * the HTML and scrolls to the saved percentage once the page has loaded. On pause the scroll spot
 * becomes a percentage again, the flag may advance on its own, and both are written back to the
 * row. The flag and share actions can add reward points to the static counters on Other, and the
 * pager buttons replace this screen with the neighbouring story.
 */
package test.mythology;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.appodeal.ads.Appodeal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

@SuppressWarnings({"deprecation", "unused"})
public class Story extends AppCompatActivity
{
	private SQLiteDatabase  mDb;
	private WebView webView;
	private NestedScrollView scroll;
	// flag holds the read state the dialog maps as 0 unread, 1 in progress, 2 done and 3 liked;
	// num is the zero-based place of this story among all_count stories of menu menuId.
	private int id, textZoom, position, flag, num,all_count,menuId; //position of text on which stopped
	int old_flag;
	private Other other;
	private Menu menu;
	// True means the light page is shown. The menu then offers the moon icon to switch to dark.
	private boolean isSun;
	WebSettings settings;
	// webData is the complete HTML page built by htmlSettings around textStory.
	private String textStory, webData,name;

	Toolbar toolbar = null;
	private static final String FILE_NAME = "settings.txt";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story);

		// The order matters: initialize sets the id and name that GetTextStory needs, and
		// GetTextStory fills textStory, which GetSettings embeds in webData before the page is
		// loaded.
		initialize();
		GetTextStory();
		GetSettings();

		// Snapshot of the flag as loaded, renewed once a like is rewarded; FindTextPosition compares
		// against it so a flag the user picked in the dialog is not overridden by automatic
		// read-state changes.
		old_flag = flag; // need for challenge rate
		webView.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "UTF-8", null);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// The content height is only known once the page is laid out, so the saved
				// percentage is restored here and not right after loading.
				setTextPosition();
			}
		});
		settings = webView.getSettings();
		settings.setTextZoom(textZoom);

		LinearLayout linear = findViewById(R.id.linear);


		//New pager
		if(all_count>0)
		{
			linear.setVisibility(View.VISIBLE);
			Button btnNext = findViewById(R.id.buttonNext);
			Button btnPrev = findViewById(R.id.buttonPrev);
			TextView textNum = findViewById(R.id.textNumStory);

			// num is zero-based, so num 2 of 10 shows "3 / 10".
			textNum.setText((num+1)+" / "+all_count);

			if(num == 0){ // if start position.
				btnPrev.setVisibility(View.INVISIBLE);
			}

			// With a single story both checks hold, so both buttons are hidden.
			if(num == (all_count-1)){ // if end position.
				btnNext.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void initialize()
	{
		other = new Other(this, this);
		mDb = other.InitDataBase();
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		scroll = findViewById(R.id.scroll);
		webView = findViewById(R.id.webView);
		// All five extras are read without checks, so every launch must supply them, as NextStory
		// does.
		id = getIntent().getExtras().getInt("idOfStory");

		num = getIntent().getExtras().getInt("numOfStory");
		all_count = getIntent().getExtras().getInt("countStories");
		name = getIntent().getExtras().getString("nameOfStory");
		menuId = getIntent().getExtras().getInt("idOfMenu");
	}
	
	
    @Override
    public void onPause()
	{
    	// FindTextPosition has to run first because it computes position and may change flag, and
    	// the two updates then store those values.
    	FindTextPosition();
        updatePosition();
    	updateFlag();
    	
        super.onPause();  		
    }
	
    void setTextPosition()
    {
    	int height = scroll.getChildAt(0).getHeight() + scroll.getPaddingTop() + scroll.getPaddingBottom();
        // Example: content 2000 px high with position 25 scrolls to 500 px.
        scroll.setScrollY(Math.round((float) height*position/100.0F));
    }
    
    //Builds the story page in the dark or light text style
    String htmlSettings(boolean isDark)
    {
    	// Any HTML in textStory is inserted into the body as it is.
    	String htmlText = "<html><head><style type=\"text/css\">@font-face { font-family: times; }body{";
    	if(isDark)
    		htmlText = htmlText.concat("font-family: times; color: #fff; background-color: #000;");
    	else
    		htmlText = htmlText.concat("font-family: times; color: #000; background-color: #fff;");
    	htmlText = htmlText.concat("}</style></head><body>"+textStory+"</body></html>");
    	return htmlText;
    }
    
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{	
	    switch (item.getItemId())
	    {
	        case R.id.menu_flag:
	        	ShowDialogFlag();
	           return true; 
	        case R.id.menu_text:
	        	ShowDialogTextSize();
	           return true;
	        case R.id.menu_share:
	        	Intent shareIntent = new Intent(Intent.ACTION_SEND); 
	            shareIntent.setType("text/plain"); 
	            String textToShare = Html.fromHtml(textStory).toString();
	            
	            // Only the first 2000 characters of the plain text are shared, followed by a note
	            // string.
	            if(textToShare.length()>2000)
	            	textToShare = textToShare.substring(0,2000)+"... \n\n("+getString(R.string.share)+")\n";        

	            shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare+"\n\n"+getResources().getString(R.string.google_play)+"com.example.lovestories");
	            
	            // -1 leaves the flag unchanged, so sharing only adds 10 points.
	            setFlag(-1,10);
	            try 
	            { 
	            	startActivity(Intent.createChooser(shareIntent, ""));
	            } 
	            catch (ActivityNotFoundException e) 
	            {
	                Toast.makeText(getApplicationContext(), "Some error", Toast.LENGTH_SHORT).show(); 
	            } 
	           return true;
	        case R.id.menu_theme:
	        	if(isSun)
	        	{
	        		webData = htmlSettings(true);
	        		webView.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "UTF-8", null);
	        		// Records the current percentage so that onPageFinished can restore it on the
	        		// reloaded page. It may also advance the flag.
	        		FindTextPosition();
	        		scroll.setBackgroundColor(Color.BLACK);
	        		isSun=false;
	        		item.setIcon(R.drawable.sun);
	        	}
	        	else
	        	{
	        		webData = htmlSettings(false);
	        		webView.loadDataWithBaseURL("file:///android_asset/", webData, "text/html", "UTF-8", null);
	        		FindTextPosition();
	        		scroll.setBackgroundColor(Color.WHITE);
	        		isSun=true;
	        		item.setIcon(R.drawable.moon);
	        	}
	        	// Saves the zoom together with the new theme so the next launch opens in the same
	        	// style.
	        	SetSettings();
	           return true;


			case R.id.menu_random:
				finish();
				BasicClass.StartRandomStory(2,this,other);
				return true;

            case android.R.id.home:
            	onBackPressed();
			   return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	void ShowDialogFlag()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		@SuppressLint("InflateParams") View view = inflater.inflate(R.layout.settings, null);
		builder.setView(view);
		builder.setTitle(getString(R.string.mark_as));
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	    {
	    	@Override
	        public void onClick(DialogInterface dialog, int whichButton)
	        {
	            dialog.dismiss();
	        }
	    });
        AlertDialog dialog= builder.create();
        dialog.show(); 	
        
        // The radio group is looked up on the dialog after show(). It is checked before the
        // listener is attached, so the preset choice does not trigger updateFlag.
        RadioGroup rGroup = dialog.findViewById(R.id.radioGroup);
        
    	switch (flag)
    	{
    		case 0:
        		rGroup.check(R.id.radioButtonNoRead);
        		break;
    		case 1:
            	rGroup.check(R.id.radioButtonProcess);
        		break;
    		case 2:
            	rGroup.check(R.id.radioButtonDone);
        		break;
    		case 3:
        		rGroup.check(R.id.radioButtonLike);
    			break;
    	}
        
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.radioButtonDone:
						flag = 2;
						// Item 1 is the flag icon, as set in onCreateOptionsMenu, which must have
						// run so that menu is not null.
						menu.getItem(1).setIcon(R.drawable.done);
						break;
					case R.id.radioButtonLike:
						flag = 3;
						menu.getItem(1).setIcon(R.drawable.star);
						break;
					case R.id.radioButtonNoRead:
						flag = 0;
						menu.getItem(1).setIcon(R.drawable.noread);
						break;
					case R.id.radioButtonProcess:
						flag = 1;
						menu.getItem(1).setIcon(R.drawable.process);
						break;
				}
                // A pick here makes flag differ from old_flag, which FindTextPosition then treats
                // as the user's own choice.
                updateFlag();
			}
		});
	}
          
	
	void ShowDialogTextSize()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		SeekBar seekBar = new SeekBar(this);
		seekBar.setMax(400);
		seekBar.setProgress(textZoom);
		seekBar.setKeyProgressIncrement(1);	
		builder.setTitle(getString(R.string.text_size));
		builder.setView(seekBar);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{	
			@Override 
			public void onStopTrackingTouch(SeekBar seekBar)
			{
                // The zoom is written to the file only when a drag ends.
                SetSettings();
			}			
			@Override 
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			@Override 
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Progress runs from 0 to 400. Values below 6 are raised to 6, so dragging to 3
				// gives a zoom of 6%.
				if(progress<6)
					progress=6;

				settings.setTextZoom(progress);
				textZoom = progress;
			}
		});
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	dialog.dismiss();
            }
        });
		builder.show();
	}
	
	
	void FindTextPosition()
	{		
		int height = scroll.getChildAt(0).getHeight() + scroll.getPaddingTop() + scroll.getPaddingBottom();		
		boolean click=false;
		
		int scrollHeight = scroll.getHeight();
		if(old_flag!=flag)
			click = true;

		// Reaching the bottom, or content shorter than the view, resets position to 0 so the story
		// reopens at the top. It also marks the story done with 5 points unless it is already done
		// or liked, or the user chose a flag.
		if (scroll.getScrollY()+scrollHeight == height || height<scrollHeight)
		{
			position = 0;
			if(flag!=3 && flag!=2 && !click)
				setFlag(2,5);
		}
		else
			position = Math.round(scroll.getScrollY()*100.0F/height);


		// With no user choice, an unread story becomes in progress with 2 points. A story just
		// marked done stays done because flag is then 2.
		if(flag!=3 && !click)
		{
			if(flag==0)
				setFlag(1, 2);
			return;
		}

		// The like is rewarded once: the snapshot takes the new flag so later pauses add nothing.
		if(click && flag==3)
		{
			setFlag(-1,10);
			old_flag = flag;
		}
	}

	// newFlag -1 keeps the current flag and only awards points. Points go to Other.stars only when
	// Other.need_rate is 1 and either no rating date is stored or Other.dateDiff() returns true.
	private void setFlag(int newFlag, int point)
	{
		if(newFlag!=-1)
			this.flag = newFlag;
		if(Other.need_rate==1)
		{
			if(Other.date_rate.length()==0)
				Other.stars+=point;
			else
			{
				if(Other.date_rate.length()>0 && Other.dateDiff())
					Other.stars+=point;
			}
		}
	}

	void GetSettings()
	{
		try
		{
			File file = new File(getApplicationContext().getFilesDir(), FILE_NAME);
			// Without the file the defaults are 100% zoom and the light theme.
			if (!file.exists())
			{
			    textZoom = 100;
			    isSun = true;
			}
			else
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(openFileInput(FILE_NAME)));
		        // The file holds the zoom on its first line and "true" or "false" for the light
		        // theme on its second, in the format SetSettings writes.
		        textZoom = Integer.valueOf(in.readLine());
		        isSun = Boolean.valueOf(in.readLine());  
		        in.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// If an IOException strikes before the fields are read, they keep their defaults of 0 and
		// false, so the dark page is built.
		if(!isSun)
		{
			webData = htmlSettings(true);
    		scroll.setBackgroundColor(Color.BLACK);
		}
		else
		{
    		webData = htmlSettings(false);
    		scroll.setBackgroundColor(Color.WHITE);
		}
	}
	
	
	void SetSettings()
	{
		try 
    	{
			// Private mode replaces the whole file on each save.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(this.openFileOutput(FILE_NAME, MODE_PRIVATE)));
			bw.write(textZoom+"\n"+isSun);
			bw.close();
		} 
    	catch (FileNotFoundException e)
    	{
			e.printStackTrace();
		} 
    	catch (IOException e)
    	{
			e.printStackTrace();
		} 
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);

		switch (flag)
		{
			case 0:
				menu.getItem(1).setIcon(R.drawable.noread);
				break;
			case 1:
				menu.getItem(1).setIcon(R.drawable.process);
				break;
			case 2:
				menu.getItem(1).setIcon(R.drawable.done);
				break;
			case 3:
				menu.getItem(1).setIcon(R.drawable.star);
				break;
		}

		// The icon names the theme the user can switch to, so a dark page shows the sun.
		if(!isSun)
    		menu.getItem(2).setIcon(R.drawable.sun);
		else
			menu.getItem(2).setIcon(R.drawable.moon);
		
        // Kept so that the flag dialog can change the icon later.
        this.menu = menu;
        return true;
	}
	
	
	void GetTextStory()
	{
		// Columns are read by index: 3 is the text, 4 the saved position and 5 the flag.
		Cursor cursor = mDb.rawQuery("SELECT * FROM ListStories WHERE _id = "+id+";",null);
		cursor.moveToFirst();

		String textStory = cursor.getString(3);
		if(textStory.length()>0)
			if(textStory.substring(textStory.length()-1).contains("/"))
				textStory = textStory.substring(0,textStory.length()-2);

		// The trailing line breaks leave room below the last line so that the bottom can be
		// scrolled to.
		this.textStory = "<H3>"+name+"</H3>"+textStory+"<br/><br/><br/><br/>";
		position = cursor.getInt(4);
		
		flag = cursor.getInt(5);
		cursor.close();
	}
	
	void updatePosition()
	{
		// Stores the percentage from FindTextPosition in the row of this story.
		mDb.execSQL("UPDATE ListStories SET Position = "+position+" WHERE _id = "+id+";");
	}
	 
	void updateFlag()
	{
		mDb.execSQL("UPDATE ListStories SET Flag = "+flag+" WHERE _id = "+id+";");
	}



	public void OnButtonNextClick(View V)
	{
		NextStory(true);
	}
	public void OnButtonPrevClick(View V)
	{
		NextStory(false);
	}

	public void NextStory(boolean next) // true - next false - prev
	{
		String order = "";
		if(!next)
			order = "DESC ";

		// Next picks the smallest greater _id in the same menu, and previous picks the largest
		// smaller one. From id 7 with 6 missing, previous opens 5.
		String query = "SELECT _id, Name FROM ListStories WHERE _id"+(next?">":"<")+id+" AND MenuId= "+menuId+" ORDER BY _id "+order+"LIMIT 1;";
		Cursor cursor = mDb.rawQuery(query, null);
		if( cursor.moveToFirst() )
		{
			int id = cursor.getInt(0);
			String storyName = cursor.getString(1);
			// num only feeds the pager label of the new screen, so it moves by one even when ids
			// skip.
			int num = next?this.num+1:this.num-1;

			Intent intent = new Intent(this, Story.class);
			intent.putExtra("idOfStory", id).putExtra("numOfStory",num).putExtra("countStories",all_count)
					.putExtra("idOfMenu",menuId).putExtra("nameOfStory",storyName);
			// This screen is finished before the neighbour starts, so onPause saves this story's
			// state and the back stack keeps a single story screen.
			finish();

			startActivityForResult(intent, 1);

		}
		cursor.close();
	}



	@Override
	public void onResume()
	{
		super.onResume();

		// interstitial ad
		if (Singleton.getInstance().startAd() && Appodeal.isLoaded(Appodeal.INTERSTITIAL))
			Appodeal.show(this, Appodeal.INTERSTITIAL);

		// banner ad
		Appodeal.show(this, Appodeal.BANNER_BOTTOM);

	}

	@Override
	public void onBackPressed()
	{
		// The banner is hidden before leaving so it does not stay over the previous screen.
		Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
		super.onBackPressed();
	}


}
