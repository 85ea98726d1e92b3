/*
 * Groups three motion-sensor vectors, angular velocity, linear acceleration and magnetometer,
 * storing the references its setters are given and returning those same references from its
 * getters.
 */
package com.seldator.sdk.variable;

public class DpnnSensorData {
    /**
     * Each vector stays null until its setter runs, and nothing here requires all three to be set
     * together.
     */
    private DpnnVector3 angular_velocity;
    private DpnnVector3 linear_acceleration;
    private DpnnVector3 magnetometer;

    public DpnnVector3 getAngular_velocity(){
        return angular_velocity;
    }

    public void setAngular_velocity(DpnnVector3 angular_velocity){
        this.angular_velocity = angular_velocity;
    }

    public DpnnVector3 getLinear_acceleration(){
        return linear_acceleration;
    }

    public void setLinear_acceleration(DpnnVector3 linear_acceleration){
        this.linear_acceleration = linear_acceleration;
    }

    public DpnnVector3 getMagnetometer(){
        return magnetometer;
    }

    public void setMagnetometer(DpnnVector3 magnetometer){
        this.magnetometer = magnetometer;
    }

    @Override
    public String toString() {
        // String concatenation prints an unset vector as null, so a partly filled record can still
        // be printed.
        return "DpnnSensorData{" +
                "angular_velocity=" + angular_velocity +
                ", linear_acceleration=" + linear_acceleration +
                ", magnetometer=" + magnetometer +
                '}';
    }
}
