/*
 * Shares the chosen result size through a system chooser with a send intent. performAction turns
 * the path into a share file path with Util.getSharedFileName and wraps it in the intent from
 * getShareIntent, which the activity also reuses for its action bar share provider. The file goes
 * out as a FileProvider content Uri under the app's authority, with read permission granted to the
 * receiver.
 */
package com.dalnoro.android.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.dalnoro.android.R;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.obj.Response;
import com.dalnoro.android.util.Util;

import java.io.File;

public class ShareResultAction extends ResultAction {

    private Effect _effect;

    public ShareResultAction(Activity context, Response response) {
        super(context, response);
    }

    @Override
    protected void performAction(String filePath) {
        String galleryPath = Util.getSharedFileName(filePath, _effect, _context);

        Intent share = getShareIntent(_context, galleryPath);
        _context.startActivity(Intent.createChooser(share, _context.getResources().getString(R.string.menu_share_via)));
    }

    
    public static Intent getShareIntent(Context context, String galleryPath){
        Intent share = new Intent(Intent.ACTION_SEND);
        // The type is fixed to JPEG whatever the file's extension.
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_SUBJECT, " DalnoRo");
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this provider authority.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.dalnoro.android.fileprovider", new File(galleryPath)));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return share;
    }
    
    public void setEffect(Effect _effect) {
        this._effect = _effect;
    }
}
