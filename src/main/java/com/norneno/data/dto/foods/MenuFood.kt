/*
 * Serializable menu wrapper holding the list of food categories.
 */
package com.norneno.data.dto.foods

import java.io.Serializable

class MenuFood(val categories: List<CategoryFood>) : Serializable
