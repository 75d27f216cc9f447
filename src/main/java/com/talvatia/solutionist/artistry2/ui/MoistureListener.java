package com.talvatia.solutionist.artistry2.ui;

/**
 * Listener for a moisture measurement: onIdle brings the baseline and onMoisture the reading (or
 * -1 for an init error, -2 for a timeout). Every other callback returns false.
 */
public abstract class MoistureListener extends EmptyCameraListener {

    @Override
    public abstract boolean onIdle(int value);

    @Override
    public abstract boolean onMoisture(int value);
}
