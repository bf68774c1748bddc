/*
 * ActiveAndroid model stored as a row of the Trip table, with each public field mapped to the
 * column named in its annotation. Name, distance, timings, top speed and the arrPoints string are
 * kept as assigned; nothing here computes or checks them.
 */
package com.dordevex.smarttools.nova.speedometer.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Trip")
public class Trip extends Model {
    @Column(name = "name")
    public String name;

    @Column(name = "timeTravel")
    public String timeTravel;
    @Column(name = "distanceInMeters")
    public double distanceInMeters;
    @Column(name = "elapsedTimeInMilliSeconds")
    public long elapsedTimeInMilliSeconds;
    @Column(name = "pausedTimeInMilliSeconds")
    public long pausedTimeInMilliSeconds;
    @Column(name = "timeElapsed")
    public String timeElapsed;
    @Column(name = "timeStop")
    public String timeStop;
    @Column(name = "maxSpeed")
    public double maxSpeed;
    @Column(name = "arrPoints")
    public String arrPoints;
}
