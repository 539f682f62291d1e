package free.vpn.proxy.secure.utils

// Picks random elements until `count` distinct ones have been collected.
fun List<String>.takeRandom(count: Int): List<String> {
    val list = arrayListOf<String>()
    // Requires 0 ≤ count ≤ distinct elements, or this loop never ends.
    while (list.size != count) {
        val randomString = this.random()
        if (!list.contains(randomString)) {
            list.add(randomString)
        }
    }
    return list
}
