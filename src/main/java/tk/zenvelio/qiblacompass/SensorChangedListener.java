/*
 * Callback receiving start and end angles, in degrees, for two rotations.
 */
package tk.zenvelio.qiblacompass;

interface SensorChangedListener {
    void onSensorChanged(float from, float to, float qiblaFrom, float qiblaTo);
}
