/*
 * Receives the result of the external document picker and, when the picker returns RESULT_OK with
 * a non-null URI, opens that URI in ViewerActivity as a VIEW intent.
 */
package app.ui4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;

import app.reader.ResultCallback;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;

public final class ContentPickResultHandler implements ResultCallback {
    public final FlexMainActivity activity;

    public ContentPickResultHandler(FlexMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        ActivityResult resultRes = (ActivityResult) result;
        int openRequestCode = FlexMainActivity.INITIAL_STATE;

        // Any other value than RESULT_OK, a missing intent or a null URI opens nothing.
        if (resultRes.getResultCode() == Activity.RESULT_OK) {
            Intent data = resultRes.getData();
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // setClass makes the VIEW intent explicit, so the app's own viewer receives
                    // the picked URI and no system chooser is shown. The activity serves as the
                    // Context that starts it.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    Context context = activity;
                    intent.setClass(context, ViewerActivity.class);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            }
        }
    }
}
