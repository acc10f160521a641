/*
 * Shows one full-screen intro image, chosen by the resource ID given to newInstance and kept in
 * the fragment arguments. Only the page whose image is loade4 shows and wires the start button.
 * That button opens MainActivity, copies over the host's "msg" extra when present and finishes the
 * host.
 */
package cn.zenbebex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.zenbebex.android.MainActivity;
import cn.zenbebex.android.R;

/**
 * One page of LogoActivity's first-launch intro: a full-screen image. The last image (loade4)
 * carries the button that goes on to MainActivity and closes the intro.
 */
public class IntroPageFragment extends Fragment {

    private static final String KEY_IMAGE = "image";

    /**
     * The image goes into the arguments rather than a field because the framework restores
     * arguments when it recreates the fragment.
     */
    public static IntroPageFragment newInstance(int imageRes) {
        IntroPageFragment f = new IntroPageFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_IMAGE, imageRes);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.core_intro_page, container, false);
        int imageRes = getArguments().getInt(KEY_IMAGE);
        ImageView image = (ImageView) view.findViewById(R.id.intro_image);
        image.setImageResource(imageRes);

        Button start = (Button) view.findViewById(R.id.intro_start);
        // The last page is found by its image resource, so the button follows loade4 wherever it
        // sits in the page order; the other pages leave the button as the layout declares it.
        if (imageRes == R.drawable.loade4) {
            start.setVisibility(View.VISIBLE);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    Intent intent = new Intent(activity, MainActivity.class);
                    // 与 LogoActivity 一样传递 "msg"
                    if (activity.getIntent().hasExtra("msg")) {
                        intent.putExtra("msg", activity.getIntent().getStringExtra("msg"));
                    }
                    startActivity(intent);
                    // Finishing the host takes the intro off the back stack, so Back from
                    // MainActivity does not return to it.
                    activity.finish();
                }
            });
        }
        return view;
    }
}
