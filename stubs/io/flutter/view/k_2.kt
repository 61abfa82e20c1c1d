// Stand-in for the engine's accessibility bridge.
package io.flutter.view

class k_2
