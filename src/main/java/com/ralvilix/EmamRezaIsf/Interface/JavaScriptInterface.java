/*
 * Exposes a set of methods that page script can call when this object is registered with a
 * WebView. Some start platform activities through the stored context, such as the browser, share
 * sheet, maps, dialer and file opening. Others pass straight to static MainActivity methods.
 */
package com.ralvilix.EmamRezaIsf.Interface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.ralvilix.EmamRezaIsf.MainActivity;

import java.util.Locale;

public class JavaScriptInterface {
    Context mContext;

    public JavaScriptInterface(Context c){
        mContext = c;
    }
    @JavascriptInterface
    public void OpenUrl(String Url){
        // Opening the link is left to OpenIntent, which picks the browser app.
        OpenIntent openIntent = new OpenIntent(mContext);
        openIntent.openChrome(Url);
    }

    @JavascriptInterface
    public void ShareText(String Text){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The same fixed text is used as the share subject and as the chooser title.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"انتخاب کنید");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Text);
        mContext.startActivity(Intent.createChooser(sharingIntent,"انتخاب کنید"));
    }

    @JavascriptInterface
    public void ShowLocation(double Lat, double Long){
       String mapFormat = "geo:%f,%f";
       // Locale.ENGLISH keeps the decimal point and ASCII digits in the URI, and %f prints six
       // decimals: Lat 35.7, Long 51.4 give "geo:35.700000,51.400000".
       String mapBody = String.format(Locale.ENGLISH, mapFormat,Lat,Long);
       Uri mapUri = Uri.parse(mapBody);
       Intent intentMap = new Intent(Intent.ACTION_VIEW, mapUri);
       mContext.startActivity(intentMap);
    }

    @JavascriptInterface
    public void AddToken(String Phone) {
        MainActivity.AddToken(Phone);
    }

    @JavascriptInterface
    public void ShowTopMenu() {
        MainActivity.ShowTopMenu();
    }

    @JavascriptInterface
    public void Call(String Phone){
        // ACTION_DIAL only fills in the dialer and leaves placing the call to the user; fromParts
        // encodes the number into a tel URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", Phone, null));
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void RequestPermision() {
        MainActivity.RequestPermision(mContext);
    }

    @JavascriptInterface
    public void OpenPdfFile(String Url) {
        MainActivity.OpenFile(Url, mContext);
    }

    @JavascriptInterface
    public void GetTocken() {
        MainActivity.GetTocken(mContext);
    }
}
