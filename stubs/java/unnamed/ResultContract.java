// Stand-in for androidx.activity.result.contract ActivityResultContracts (R8-merged by kind).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Kind 0 opens a document (input: MIME types, result: its Uri), 2 requests one permission
 * (input: its name, result: Boolean granted), 3 starts an activity for result (input: the
 * intent, result: an IntentResult).
 */
public final class ResultContract {
    public static final String ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    public static final String EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

    public final byte kind;

    public ResultContract(byte kind) {
        this.kind = kind;
    }

    public final Intent createIntent(Context context, Object input) {
        switch (kind) {
            case 0:
                return new Intent(Intent.ACTION_OPEN_DOCUMENT).putExtra(Intent.EXTRA_MIME_TYPES, (String[]) input).setType("*/*");
            case 2:
                return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, new String[] {(String) input});
            default:
                return (Intent) input;
        }
    }

    /**
     * A result known without launching anything, or null: only an already granted permission.
     */
    public final ValueHolder getSynchronousResult(Context context, Object input) {
        switch (kind) {
            case 2:
                if (context.checkPermission((String) input, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                    return new ValueHolder(Boolean.TRUE);
                }
                return null;
            default:
                return null;
        }
    }

    public final Object parseResult(int resultCode, Intent data) {
        switch (kind) {
            case 0:
                return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            case 2:
                if (data == null || resultCode != Activity.RESULT_OK) {
                    return Boolean.FALSE;
                }
                int[] grants = data.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
                if (grants != null) {
                    for (int grant : grants) {
                        if (grant == PackageManager.PERMISSION_GRANTED) {
                            return Boolean.TRUE;
                        }
                    }
                }
                return Boolean.FALSE;
            default:
                return new IntentResult(data, resultCode);
        }
    }
}
