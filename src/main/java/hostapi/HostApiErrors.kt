package hostapi

/** Host API failures are wrapped like every other pigeon error. */
typealias HostApiErrors = errors.ErrorWrapper
