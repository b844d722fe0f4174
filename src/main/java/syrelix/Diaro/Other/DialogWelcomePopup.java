package syrelix.Diaro.Other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;

import syrelix.Diaro.R;

public class DialogWelcomePopup extends AlertDialog
{
    public DialogWelcomePopup(final Context context)
	{
		super(context);
		
		LayoutInflater li = getLayoutInflater();
		View view = li.inflate(R.layout.welcome_popup, null);

		// The logo row from the layout is hidden, and the title carries the icon instead.
		TableRow iconLogoRow = (TableRow)view.findViewById(R.id.LOGO_ROW);
		iconLogoRow.setVisibility(View.GONE);
		
		// The constructor builds and shows a second dialog here. This instance itself is not shown
		// by this code.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
            .setTitle(R.string.welcome)
            .setIcon(R.drawable.icon)
            .setView(view)
            .setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                	dismiss();
                }
            });

		AlertDialog alert = builder.create();
        alert.show();
	}
}
