/*
 * Order states in declaration order, which ordinal() and compareTo follow; Order.status itself
 * stays a String.
 */
package com.norneno.data.dto.history

// Статусы заказов.
enum class OrderStatus {
    STATUS_NOT,
    STATUS_CONFIRMED,
    STATUS_CANCELED,
    STATUS_WAIT_TO_KITCHEN,
    STATUS_IN_KITCHEN,
    STATUS_IN_COOKED,
    STATUS_IN_ASSEMBLY,
    STATUS_IN_WAIT_REMADE,
    STATUS_IN_READY_TO_TRANSIT,
    STATUS_IN_TRANSIT,
    STATUS_IN_DONE
}
