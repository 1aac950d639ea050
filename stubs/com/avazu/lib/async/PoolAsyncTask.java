// Stand-in for the avazu library's PoolAsyncTask (not served): Android's AsyncTask does the work,
// doInBackground off the main thread and onPostExecute back on it.
package com.avazu.lib.async;

import android.os.AsyncTask;

public abstract class PoolAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
