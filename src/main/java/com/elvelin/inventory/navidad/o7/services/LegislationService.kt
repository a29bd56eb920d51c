package com.elvelin.inventory.navidad.o7.services

import javax.inject.Inject

/**
 * Deprecated in [com.elvelin.inventory.navidad.AppServices] in favour of the privacy service;
 * it has no members.
 */
interface LegislationService

/** The empty [LegislationService]. */
class LegislationServiceImpl @Inject constructor() : LegislationService
