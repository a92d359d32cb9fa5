package com.dalvodex.trick2021.models

/**
 * One call history row as the list shows it.
 */
class CallItem(val name: String?, val number: String?, val date: String?)
