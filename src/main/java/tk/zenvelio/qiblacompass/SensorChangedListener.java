package tk.zenvelio.qiblacompass;

interface SensorChangedListener {
    /**
     * Called with (previous, new) negated azimuth first, then (previous, new) bearing, all in
     * degrees.
     */
    void sc(float alafQibla, float QiblaCurrent, float alaf, float current);
}
