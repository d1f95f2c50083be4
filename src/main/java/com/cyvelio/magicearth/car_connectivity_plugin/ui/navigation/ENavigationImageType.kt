/*
 * These values name the kinds of navigation images: turn, traffic, lane, road code and sign post
 * images.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

enum class ENavigationImageType {
    TURN_INSTRUCTION, TURN_INSTRUCTION_NOTIFICATION, NEXT_TURN_INSTRUCTION,
    TRAFFIC_IMAGE, LANE_IMAGE,
    ROAD_CODE_IMAGE, NEXT_ROAD_CODE_IMAGE, SIGN_POST_IMAGE
}
