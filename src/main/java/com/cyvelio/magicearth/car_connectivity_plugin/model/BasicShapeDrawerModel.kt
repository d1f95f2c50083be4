/*
 * Empty open class with no members, usable as a base type or marker.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

open class BasicShapeDrawerModel
