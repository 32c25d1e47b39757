/*
 * Shows the text of the license.md asset in a TextView, reading it on an AsyncTask behind a
 * loading dialog. initData starts the task and relies on initViews having already set mTextView,
 * which onPostExecute fills on the main thread.
 */
package com.jalralor.xiaoqu.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.jalralor.lib.view.LoadingDialog;
import com.jalralor.xiaoqu.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseActivity extends PinBaseActivity {
    TextView mTextView;
    
    @Override
    protected void initGlobal() {
        setContentView(R.layout.act_license);
    }

    @Override
    protected void initViews() {
        mTextView = (TextView) findViewById(R.id.TextView);
    }

    @Override
    protected void initProperty() {
        setTitle(R.string.license_title);
    }

    @Override
    protected void initData() {
        new AsyncTask<Void, Void, Boolean>() {
            Dialog mDialog = null;
            String mStrLicense = null;
            
            @Override
            protected void onPreExecute() {
                mDialog = LoadingDialog.show(LicenseActivity.this);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // getLicenseData swallows its own errors, so the task always returns true and
                // onPostExecute never checks the result.
                mStrLicense = getLicenseData();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // mStrLicense was written in doInBackground and is read here after that step
                // finishes.
                mTextView.setText(mStrLicense);
            }
        }.execute();
    }

    @Override
    protected void initListener() {
        
    }
    
    /**
     * Reads the asset line by line and appends a newline after each line, the last one included.
     * Any exception, such as a missing asset, makes it return an empty string.
     */
    private String getLicenseData() {
        String licenseData = "";
        try {
            InputStream inputReader = mContext.getAssets().open("license.md");
            InputStreamReader inputStringReader = new InputStreamReader(inputReader);
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(inputStringReader);
            String line = bufferedReader.readLine();
            while (line != null) {
                sb.append(line).append("\n");
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
            licenseData = sb.toString();
        } catch (Exception e) {
        }
        return licenseData;
    }
}
