/*
 * Runs Foursquare sign-in or sign-out inside a WebView and closes itself when the flow ends. The
 * "login" extra picks the flow. For sign-in, a page-start hook looks at each URL the view begins
 * to load and waits for one that carries an access-token fragment. It saves the token with
 * FsAPI.GuardarToken and then finishes. For sign-out, it loads the logout page and finishes once
 * the view starts loading the authorize page.
 */
package app.mallorca;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import recursos.FsAPI;
import recursos.Funciones;
import recursos.RestClient;

// actividad con un webview para hacer el login en FourSquare
public class LoginFS extends Activity {

	/**
	 * Becomes true once a token is caught, so later page starts in the same WebView never save the
	 * token again or call finish a second time.
	 */
	boolean ejecutadoFS=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		  // The intent must carry an Integer "login" extra: 1 starts the sign-in flow, and any
		  // other value signs out.
		  Integer accion =(Integer)getIntent().getExtras().get("login");
		  if(accion==1){
			  login();
		  }else{
			  logout();
		  }
	}

	public void login(){
		
		String url = "https://foursquare.com/oauth2/authenticate?" +
				"client_id=YOUR_FOURSQUARE_CLIENT_ID"+
				"&response_type=token&redirect_uri="+RestClient.FS_CALLBACK_URL;

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// onPageStarted sees each URL as loading begins, so the token in the redirect to
		// FS_CALLBACK_URL is read before that page has to load.
		webview.setWebViewClient(new WebViewClient() {
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
					
				if(!ejecutadoFS){
					String fragment = "#access_token=";
					int start = url.indexOf(fragment);
					if (start > -1) {
						ejecutadoFS=true;
						// You can    now request data from Foursquare
						String accessToken = url.substring(start+fragment.length(), url.length());
						Funciones.log("","OAuth complete.");
						FsAPI.GuardarToken(accessToken,getBaseContext());
						finish();
					}
				}
			}
		});
		webview.loadUrl(url);
		
	}
	
	public void logout(){
		
		String url = "https://foursquare.com/logout";

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				Funciones.log("",url);
				// Only this exact URL ends the activity; every other page start is just logged.
				if(url.equals("https://es.foursquare.com/oauth2/authorize")){
					finish();
				}
				
			}
						
		});
		
		webview.loadUrl(url);
		
	}
	
}
