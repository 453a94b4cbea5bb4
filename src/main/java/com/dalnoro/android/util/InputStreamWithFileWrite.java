/*
 * Passes reads through from a wrapped stream while copying every byte read into a file. Write
 * errors, including a file that cannot be opened, only set _writeFailed, so reading goes on and
 * isAllOk reports them afterwards.
 */
package com.dalnoro.android.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamWithFileWrite 
		extends InputStream {
	InputStream _is;
	FileOutputStream _fos;
	boolean _writeFailed = false;
	
	public InputStreamWithFileWrite(InputStream is, File file) {

		_is = is;
		try {
			_fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			// _fos stays null, so later reads pass through without copying.
			_writeFailed = true;
		}
	}
	
	@Override
	public int read() throws IOException {
		int b;
        b = _is.read();
        if (b!=-1 && _fos != null) {
	        try {
	        	_fos.write(b);
	        } catch (IOException e) {
	        	_writeFailed = true;
	        	// catching write error
	        }
        }
        return b;
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
    	int l;
    	l = _is.read(b, off, len);
    	// Only the l bytes actually read are copied, and -1 at the end of the stream copies
    	// nothing.
    	if (l!=-1 && _fos != null) {
    		try {
    			_fos.write(b, off, l);
    		} catch (IOException e) {
    			_writeFailed = true;
    		}
    	}
        return l;
    }

    @Override
    public void close() throws IOException {
    	super.close();
		try {
			if (_fos != null) {
				_fos.close();
			}
		} catch (IOException e) {
			_writeFailed = true;
    	}
    }
    
    public boolean isAllOk() {
    	return _writeFailed == false;
    }
}
