// Stand-in for the Kakao Navi SDK's NaviOptions.
package com.kakao.kakaonavi;

import com.kakao.kakaonavi.options.CoordType;
import com.kakao.kakaonavi.options.RpOption;
import com.kakao.kakaonavi.options.VehicleType;

public class NaviOptions {

	CoordType coordType = CoordType.WGS84;
	VehicleType vehicleType = VehicleType.FIRST;
	RpOption rpOption = RpOption.SHORTEST;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final NaviOptions options = new NaviOptions();

		public Builder setCoordType(CoordType coordType) {
			options.coordType = coordType;
			return this;
		}

		public Builder setVehicleType(VehicleType vehicleType) {
			options.vehicleType = vehicleType;
			return this;
		}

		public Builder setRpOption(RpOption rpOption) {
			options.rpOption = rpOption;
			return this;
		}

		public NaviOptions build() {
			return options;
		}
	}
}
