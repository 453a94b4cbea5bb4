/*
 * Prints a chosen result image by handing its file to an external print app through an implicit
 * intent. The base class process() picks the size and makes sure the file is cached, then calls
 * performAction, which drops a null or missing path and starts the print activity. canPrint is
 * static so the activity can decide beforehand whether to show print controls; it requires the
 * print package to be installed with a version code of at least 40. The effect is only stored and
 * returned here.
 */
package com.dalnoro.android.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.dalnoro.android.R;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.obj.Response;

import java.io.File;
import java.util.ArrayList;

public class PrintResultAction extends ResultAction {

    private Effect _effect;
    /**
     * Holds the same activity as the base _context, typed as Context, and is used to start the
     * print activity and read resources.
     */
    private Context mContext;

    public PrintResultAction(Activity context, Response response) {
        super(context, response);
        mContext = context;
    }

    @Override
    protected void performAction(String filePath) {
        if (filePath == null)
            return;

        File res = new File(filePath);
        if (!res.exists()) {
            return;
        }
        // Any exception from building or launching the intent, such as no activity handling the
        // print action, is printed and swallowed so the screen stays usable.
        try {
            StartOpenAPIPrint(res);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean canPrint(Context context) {
        boolean ret = false;
        try {
            // Flags 0 asks only for basic package info; an uninstalled package throws
            // NameNotFoundException, which the catch turns into false.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.sec.android.app.mobileprint", 0);
            int versionCode = pInfo.versionCode;

            // For example, version code 39 gives false and 40 gives true.
            ret = (versionCode >= 40);

        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Check MobilePrint.apk", "There is no proper MobilePrint.apk!!!");
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    private void StartOpenAPIPrint(File res) {
        ArrayList<Uri> fileList = new ArrayList<Uri>();
        // The stream extra is an array list even though it carries one file, to match
        // putParcelableArrayListExtra.
        fileList.add(Uri.parse(res.getPath()));

        Intent printIntent = new Intent("com.sec.android.intent.action.PRINT");
        printIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
        // The app name string is sent as the subject of the print job.
        printIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
        printIntent.putExtra(Intent.EXTRA_DATA_REMOVED, false);
        mContext.startActivity(printIntent);
    }

    public Effect getEffect() {
        return _effect;
    }

    public void setEffect(Effect _effect) {
        this._effect = _effect;
    }
}
