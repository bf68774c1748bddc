package com.dordevex.smarttools.nova.barometer.observer;

import android.location.Location;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.volley.VolleyError;
import com.dordevex.smarttools.nova.barometer.LiActivity;
import com.dordevex.smarttools.nova.barometer.common.AppTimer;
import com.dordevex.smarttools.nova.barometer.common.Consts;
import com.dordevex.smarttools.nova.barometer.common.JsonParser;
import com.dordevex.smarttools.nova.barometer.model.AirPortInfo;
import com.dordevex.smarttools.nova.barometer.model.Enums.LiveDataMsg;
import com.dordevex.smarttools.nova.barometer.model.TaskInfo;
import com.dordevex.smarttools.nova.streetview.model.WeatherInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs queued tasks one per timer tick on the main thread and publishes results through LiveData:
 * the weather and nearest-airport requests, the progress dialog, and the messages that pass
 * through to the host and the fragments.
 */
public class TaskScheduler implements LifecycleObserver {
    private final Queue<TaskInfo> pendingTasks = new LinkedList<>();
    private final Queue<TaskInfo> pendingValues = new LinkedList<>();
    private final LiActivity context;
    private final VolleyRequestHelper volleyRequestHelper;
    private AppTimer appTimer;
    private MutableLiveData<TaskInfo> isTask = new MutableLiveData<>();

    public TaskScheduler(LiActivity context) {
        this.context = context;
        volleyRequestHelper = new VolleyRequestHelper(context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        if (appTimer == null) {
            appTimer = new AppTimer(Long.MAX_VALUE, Consts.TIMER_REQUEST_DELAY) {
                @Override
                public void onTick(long millisUntilFinished) {
                    TaskInfo taskInfo = pendingValues.poll();
                    if (taskInfo != null)
                        isTask.setValue(taskInfo);
                    doPendings();
                }
            };
        }
        if (appTimer.paused) {
            appTimer.start();
            appTimer.paused = false;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void pause() {
        if (appTimer != null) {
            appTimer.cancel();
            appTimer.paused = true;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        pause();
        volleyRequestHelper.stop();
    }

    public LiveData<TaskInfo> getAppTask() {
        return isTask;
    }

    /**
     * Only enqueues; the task runs on a later tick while the activity is resumed.
     */
    public void scheduleTask(TaskInfo task) {
        pendingTasks.add(task);
    }

    private void doPendings() {
        try {
            TaskInfo task = pendingTasks.poll();
            if (task == null)
                return;
            switch (task.liveDataMsg) {
                case ShowProgress:
                    context.commonUtility.showProgressDialog();
                    break;
                case DismissProgress:
                    context.commonUtility.dismissProgressDialog();
                    break;
                case GetWeather: {
                    Object[] objects = (Object[]) task.data;
                    getWhether((double) objects[0], (double) objects[1]);
                    break;
                }
                case GetAirportWeather: {
                    Object[] objects = (Object[]) task.data;
                    getNearestAirports((double) objects[0], (double) objects[1]);
                    break;
                }
                default:
                    pendingValues.add(task);
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void getWhether(double lat, double lng) {
        volleyRequestHelper.getWeather(lat, lng, new VolleyRequestHelper.VolleyListener() {
            @Override
            public void onResponse(String response) {
                context.scheduleTask(LiveDataMsg.GetWhetherDone, initWeatherInfo(response));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                context.scheduleTask(LiveDataMsg.GetWhetherDone, null);
            }
        });
    }

    /**
     * The forecastrss JSON as a WeatherInfo, or null when a field is missing.
     */
    private WeatherInfo initWeatherInfo(String response) {
        try {
            JSONObject jsonObject = JsonParser.createObject(response);
            WeatherInfo weatherInfo = new WeatherInfo();
            JSONObject current_observation = jsonObject.getJSONObject("current_observation");
            JSONObject wind = current_observation.getJSONObject("wind");
            weatherInfo.windChill = wind.getInt("chill");
            weatherInfo.windDir = wind.getInt("direction");
            weatherInfo.windSpeed = wind.getInt("speed");
            JSONObject atmosphere = current_observation.getJSONObject("atmosphere");
            weatherInfo.humidity = atmosphere.getInt("humidity");
            weatherInfo.visibility = atmosphere.getInt("visibility");
            weatherInfo.pressure = atmosphere.getDouble("pressure");
            weatherInfo.rising = atmosphere.getInt("rising");
            JSONObject astronomy = current_observation.getJSONObject("astronomy");
            weatherInfo.sunRise = astronomy.getString("sunrise");
            weatherInfo.sunSet = astronomy.getString("sunset");
            JSONObject condition = current_observation.getJSONObject("condition");
            weatherInfo.precipitation = condition.getString("text");
            weatherInfo.currTemp = condition.getInt("temperature");
            JSONObject todayForecast = jsonObject.getJSONArray("forecasts").getJSONObject(0);
            weatherInfo.lowTemp = todayForecast.getInt("low");
            weatherInfo.highTemp = todayForecast.getInt("high");
            weatherInfo.pubDate = current_observation.getLong("pubDate");
            return weatherInfo;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    private void getNearestAirports(double lat, double lng) {
        volleyRequestHelper.getNearestAirports(lat, lng, new VolleyRequestHelper.VolleyListener() {
            @Override
            public void onResponse(String response) {
                initAirPortsInfo(response, lat, lng);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                context.scheduleTask(LiveDataMsg.GetAirportWeatherDone, null);
            }
        });
    }

    /**
     * Sorts the airports by their distance from the position and asks for the nearest one's
     * observation.
     */
    private void initAirPortsInfo(String response, double lat, double lng) {
        try {
            JSONArray airports = new JSONArray(response);
            ArrayList<AirPortInfo> airPortsInfo = new ArrayList<>();
            for (int i = 0; i < airports.length(); i++) {
                JSONObject airport = airports.getJSONObject(i);
                AirPortInfo airPortInfo = new AirPortInfo();
                airPortInfo.identifier = airport.getString("id");
                float[] distance = new float[1];
                Location.distanceBetween(lat, lng, airport.getDouble("lat"), airport.getDouble("lon"), distance);
                airPortInfo.distance = distance[0];
                airPortsInfo.add(airPortInfo);
            }
            Collections.sort(airPortsInfo, AirPortInfoComparator.INSTANCE);
            getAirportWeather(airPortsInfo.get(0));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            context.scheduleTask(LiveDataMsg.GetAirportWeatherDone, null);
        }
    }

    static int compareByDistance(AirPortInfo first, AirPortInfo second) {
        return Float.compare(first.distance, second.distance);
    }

    private void getAirportWeather(AirPortInfo airPortInfo) {
        volleyRequestHelper.getAirportWeather(airPortInfo.identifier, new VolleyRequestHelper.VolleyListener() {
            @Override
            public void onResponse(String response) {
                try {
                    airPortInfo.pressure = new JSONObject(response).getDouble("pressure");
                    context.scheduleTask(LiveDataMsg.GetAirportWeatherDone, airPortInfo);
                } catch (Exception e) {
                    context.scheduleTask(LiveDataMsg.GetAirportWeatherDone, null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                context.scheduleTask(LiveDataMsg.GetAirportWeatherDone, null);
            }
        });
    }
}
