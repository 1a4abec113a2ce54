package com.quabevex.xengine;

/**
 * The velocity integrator under the name the effects and the level scenery use: moves each body
 * by its velocity every frame and applies its friction.
 */
public class VelocityStepper extends VelocityIntegrator {
}
