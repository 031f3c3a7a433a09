/*
 * Shows the colour and contact options. Six colour swatches are sized from the screen width. While
 * "pro" is true, a tap stores the swatch index under "color" in the default preferences, marks it
 * with a check, applies the matching theme style and recreates the activity; otherwise the tap
 * opens About. The social, email and web buttons each start an external activity, falling back to
 * the browser where an app may be missing, and the pro panel is hidden once "pro" is true.
 * newInstance packs two strings into the arguments, which onCreate copies into mParam1 and
 * mParam2.
 */
package tk.zenvelio.qiblacompass;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link More#newInstance} factory method to
 * create an instance of this fragment.
 */
public class More extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Key under which newInstance stores param2 and onCreate reads it back; both must use this
     * same constant.
     */
    private static final String ARG_PARAM2 = "param2";
    ImageButton insta;
    private String mParam1;
    private String mParam2;
    ImageButton twitter;
    ImageButton email;
    ImageButton web;
    /**
     * Default preferences, holding the "pro" flag and the "color" index from 0 to 5 that setColor
     * writes.
     */
    SharedPreferences prefs;

    /**
     * Swatches in index order: tangusten is 0, then gold, purple, blue and green, up to red at 5,
     * matching the cases in setColor.
     */
    ImageButton tangusten;
    ImageButton gold;
    ImageButton purple;
    ImageButton blue;
    ImageButton green;
    ImageButton red;
    Button prob;
    /**
     * Panel offering the pro upgrade; it is hidden at the end of onCreateView when pro is true.
     */
    LinearLayout pro;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment More.
     */
    public static More newInstance(String param1, String param2) {
        // Arguments survive the system recreating the fragment, unlike constructor parameters.
        More fragment = new More();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor rather than
        // newInstance, and both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // isPro is read once, for hiding the pro panel; the swatch handlers read the preference
        // again on every tap.
        boolean isPro = prefs.getBoolean("pro", false);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.more, container, false);

        twitter = v.findViewById(R.id.twitter);
        insta = v.findViewById(R.id.insta);
        email = v.findViewById(R.id.email);
        web = v.findViewById(R.id.web);
        prob = v.findViewById(R.id.prob);
        pro = v.findViewById(R.id.pro);

        tangusten = v.findViewById(R.id.tangusten);
        gold = v.findViewById(R.id.gold);
        purple = v.findViewById(R.id.purple);
        blue = v.findViewById(R.id.blue);
        green = v.findViewById(R.id.green);
        red = v.findViewById(R.id.red);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width in dp: 1080 px at density 3 gives 360.
        float screenWidth = metrics.widthPixels/metrics.density;
        // six color buttons share the screen width minus margins
        int buttonSize = (int)(((screenWidth-(2*20)-50)/6)*metrics.density);
        // Worked example: (360 - 40 - 50) / 6 = 45 dp, times density 3 gives 135 px for both
        // height and width. The layout params are changed before the view is first laid out, so
        // the new size is used from the start.
        tangusten.getLayoutParams().height = buttonSize;
        gold.getLayoutParams().height = buttonSize;
        purple.getLayoutParams().height = buttonSize;
        blue.getLayoutParams().height = buttonSize;
        green.getLayoutParams().height = buttonSize;
        red.getLayoutParams().height = buttonSize;
        tangusten.getLayoutParams().width = buttonSize;
        gold.getLayoutParams().width = buttonSize;
        purple.getLayoutParams().width = buttonSize;
        blue.getLayoutParams().width = buttonSize;
        green.getLayoutParams().width = buttonSize;
        red.getLayoutParams().width = buttonSize;

        // A missing preference gives 0, so tangusten is checked by default.
        int color = prefs.getInt("color", 0);
        // create is false here. Recreating now would build this view again and call setColor
        // again, so the activity would keep recreating itself.
        setColor(color, false);

        // All six swatch handlers follow one pattern and differ only in the index they pass to
        // setColor.
        tangusten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each tap, so an upgrade takes effect without reopening this screen;
                // without pro, About is shown instead.
                if (prefs.getBoolean("pro", false)) {
                    setColor(0, true);
                } else {
                    Intent myIntent = new Intent(getContext(), About.class);
                    startActivity(myIntent);
                }
            }
        });
        gold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("pro", false)) {
                    setColor(1, true);
                } else {
                    Intent myIntent = new Intent(getContext(), About.class);
                    startActivity(myIntent);
                }
            }
        });
        purple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("pro", false)) {
                    setColor(2, true);
                } else {
                    Intent myIntent = new Intent(getContext(), About.class);
                    startActivity(myIntent);
                }
            }
        });
        blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("pro", false)) {
                    setColor(3, true);
                } else {
                    Intent myIntent = new Intent(getContext(), About.class);
                    startActivity(myIntent);
                }
            }
        });
        green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("pro", false)) {
                    setColor(4, true);
                } else {
                    Intent myIntent = new Intent(getContext(), About.class);
                    startActivity(myIntent);
                }
            }
        });
        red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("pro", false)) {
                    setColor(5, true);
                } else {
                    Intent myIntent = new Intent(getContext(), About.class);
                    startActivity(myIntent);
                }
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    // get the Twitter app if possible
                    getContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=compass_dev"));
                    // FLAG_ACTIVITY_NEW_TASK is set only on the app intent; the browser fallback
                    // starts without it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    // no Twitter app, revert to browser
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/compass_dev"));
                }
                startActivity(intent);

            }
        });

        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://instagram.com/_u/compass_dev";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // setPackage limits the intent to the Instagram app, so startActivity throws
                // ActivityNotFoundException when the app is missing, and the catch opens the plain
                // web link instead.
                i.setPackage("com.instagram.android");

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/compass_dev")));
                }


            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI is matched by email apps. The chooser, titled
                // with the email string, lets the user pick one, and the subject is the app name.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "hello@compass.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"hello@compass.example"});
                startActivity(Intent.createChooser(emailIntent, getString(R.string.email)));
            }
        });
        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.compass.example"));
                startActivity(intent);
            }
        });

        // Opens About directly, the same screen a swatch tap opens without pro.
        prob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getContext(), About.class);
                startActivity(myIntent);
            }
        });

        // Uses the value read at the start of this method, not a fresh read.
        if (isPro) {
            pro.setVisibility(View.GONE);
        }

        return v;
    }


    /**
     * Stores color and shows its check mark; when create is true the activity is rebuilt so the
     * new theme reaches every view. Values outside 0 to 5 are still stored, but they leave all six
     * swatches unchecked and apply no style.
     */
    public void setColor(int color, boolean create) {
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // recreated activity already reads the new value.
        prefs.edit().putInt("color", color).apply();
        // All marks are cleared first, so at most one swatch is checked afterwards.
        tangusten.setImageResource(android.R.color.transparent);
        gold.setImageResource(android.R.color.transparent);
        purple.setImageResource(android.R.color.transparent);
        blue.setImageResource(android.R.color.transparent);
        green.setImageResource(android.R.color.transparent);
        red.setImageResource(android.R.color.transparent);
        switch (color) {
            case 0:
                tangusten.setImageDrawable(getResources().getDrawable(R.drawable.checked3x));
                // force true lets the style's attributes replace ones the theme already has. Views
                // inflated before this keep their old look until the activity is recreated.
                getContext().getTheme().applyStyle(R.style.tangusten, true);
                break;
            case 1:
                gold.setImageDrawable(getResources().getDrawable(R.drawable.checked3x));
                getContext().getTheme().applyStyle(R.style.gold, true);
                break;
            case 2:
                purple.setImageDrawable(getResources().getDrawable(R.drawable.checked3x));
                getContext().getTheme().applyStyle(R.style.purple, true);
                break;
            case 3:
                blue.setImageDrawable(getResources().getDrawable(R.drawable.checked3x));
                getContext().getTheme().applyStyle(R.style.blue, true);
                break;
            case 4:
                green.setImageDrawable(getResources().getDrawable(R.drawable.checked3x));
                getContext().getTheme().applyStyle(R.style.green, true);
                break;
            case 5:
                red.setImageDrawable(getResources().getDrawable(R.drawable.checked3x));
                getContext().getTheme().applyStyle(R.style.red, true);
                break;

        }
        // Only user taps pass true; the call from onCreateView passes false.
        if (create)
            getActivity().recreate();
    }

}
