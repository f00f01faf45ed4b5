// Stand-in for Firebase Performance Monitoring's connection wrapper (its library isn't served):
// the app's connections are measured by nothing here, so each is handed back as it is.
package com.google.firebase.perf.network

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: Any): Any = connection
}
