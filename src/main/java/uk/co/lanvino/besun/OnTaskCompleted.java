/*
 * Callback that receives the WeatherWrapper produced by a finished weather request.
 */
package uk.co.lanvino.besun;

import uk.co.lanvino.besun.model.WeatherWrapper;

public interface OnTaskCompleted {
    void onTaskCompleted(WeatherWrapper wrapper);
}
