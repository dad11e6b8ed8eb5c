// Stand-in for the host's module com.e1c.chassis.gears.
module com.e1c.chassis.gears {
	requires transitive jcip.annotations;

	exports com.e1c.chassis.gears.base;
	exports com.e1c.chassis.gears.bytesize;
}
