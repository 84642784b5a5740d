package com.obvifen.x3dgame;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

/**
 * The splash dialog: the splash art over the whole screen until the game calls
 * CloseSplashDialog. Argument "packname" is the package whose resources (style MyDialogStyle,
 * drawable splash) it shows.
 */
public class BackDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        String packname = getArguments().getString("packname");
        Resources res = getActivity().getResources();
        // Both resources are looked up by name in packname through this activity's resources;
        // getIdentifier returns 0 when a name is not found.
        Dialog dialog = new Dialog(getActivity(), res.getIdentifier("MyDialogStyle", "style", packname));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView splash = new ImageView(getActivity());
        // FIT_XY stretches the art over the whole screen, ignoring its aspect ratio.
        splash.setScaleType(ImageView.ScaleType.FIT_XY);
        splash.setImageResource(res.getIdentifier("splash", "drawable", packname));
        dialog.setContentView(splash);
        // Only the game closes it.
        setCancelable(false);
        return dialog;
    }
}
