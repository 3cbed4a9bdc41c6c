package unnamed;

import java.util.ArrayList;

/**
 * Receives the outcome of a ServiceTask. A module that answers a list hands the list as both
 * result and list.
 */
public interface ApiResponseListener {

    /**
     * result may be null; BackgroundLoader checks it before casting.
     */
    void onSuccess(String tag, Object result, ArrayList<?> list);

    void onError(String tag, Exception e);
}
