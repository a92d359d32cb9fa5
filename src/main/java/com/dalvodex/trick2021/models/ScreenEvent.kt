package com.dalvodex.trick2021.models

/**
 * Posted on the EventBus when a caller screen is picked; position is the picked page.
 */
class ScreenEvent(val position: Int)
