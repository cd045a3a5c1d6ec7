package com.calvonex.basicservice.project.service

/**
 * The companion component's service, registered with the router under this interface's simple name.
 */
interface ICompanionService
