/*
 * Holds the current privacy consent in a state flow, starting from the deny preset, and keeps one
 * service per registered class in step with it. Cmp supplies the initial consent and any later
 * acquired or applied one, and each success is emitted into that flow. A collector launched at
 * construction rebuilds every registered service from its provider on each change and publishes it
 * in that class's own state flow, which callers read through getService.
 */
package com.evriro.taonga.privacy

import com.evriro.banan.utils.namedCoroutineContext
import com.evriro.taonga.Dependencies
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class PrivacyDept(private val cmp: Cmp): CoroutineScope {

	override val coroutineContext: CoroutineContext = namedCoroutineContext("PrivacyDept", Dependencies.appScope.coroutineContext)
	/**
	 * A StateFlow skips values equal to the current one, so re-emitting an identical consent does
	 * not rebuild services.
	 */
	private val activeConsent = MutableStateFlow(DenyAllConsent()) // start with denying consent until the actual one is known

	/**
	 * Single monitor guarding both maps below.
	 */
	private val serviceLock = Unit
	private val serviceProviders = HashMap<KClass<out PrivacyDependentService>, PrivacyDependentServiceProvider<*>>()
	private val services = HashMap<KClass<out PrivacyDependentService>, MutableStateFlow<PrivacyDependentService>>()

	init {

		// react on consent changes to notify services about changed consent
		launch {
			activeConsent.collect {
				Timber.d("Consent update: $it")
				// Copied under the lock so providers run without holding it and concurrent
				// addService calls cannot disturb the iteration.
				val providers = synchronized(serviceLock) { HashMap(serviceProviders) }

				// create new service for the consent and store it
				for ((clazz, provider) in providers) {
					val service = provider.provideServiceForConsent(it)
					Timber.d("Service ${clazz.simpleName} update - ${service::class.simpleName}")
					// The non-null assertion relies on addService always storing the provider and
					// its flow together in one locked step.
					synchronized(serviceLock) { services[clazz]!! }.tryEmit(service)
				}
			}
		}

		// acquire initial consent
		launch {
			cmp.getActiveConsent().onSuccess { consent -> if (consent != null) activeConsent.tryEmit(consent) }
		}
	}

	fun getActiveConsent(): StateFlow<PrivacyConsent> = activeConsent.asStateFlow()

	suspend fun needToAcquireConsent(): Result<ConsentAcquireStatus> {
		return cmp.needToAcquireConsent()
	}

	suspend fun acquireConsent(showBroadStage: Boolean): Result<PrivacyConsent> {
		// Needs the game activity; reading it before one was created throws.
		return cmp.acquireConsent(Dependencies.activity, showBroadStage)
			.onSuccess { activeConsent.tryEmit(it) }
	}

	suspend fun applyExplicitConsent(consent: GdprConsent): Result<PrivacyConsent> {
		return cmp.applyGdprConsent(consent)
			.onSuccess { activeConsent.tryEmit(it) }
	}

	suspend fun getGdprUiData(): Result<GdprUiData> {
		return cmp.getGdprUiData()
	}

	suspend fun setLanguage(locale: String): Result<Unit> {
		return cmp.setLanguage(locale)
	}

	/** Add a [PrivacyDependentService] to be managed. */
	fun <T: PrivacyDependentService> addService(serviceProvider: PrivacyDependentServiceProvider<T>, serviceClass: KClass<T>) {
		// The provider is called outside the lock, using the consent that is current at call time.
		val service = serviceProvider.provideServiceForConsent(activeConsent.value)
		synchronized(serviceLock) {
			serviceProviders[serviceClass] = serviceProvider
			services[serviceClass] = MutableStateFlow<PrivacyDependentService>(service)
			Timber.d("Service ${serviceClass.simpleName} added - ${service::class.simpleName}")
		}
	}

	fun <T: PrivacyDependentService> getService(type: KClass<T>): StateFlow<T>? =
		synchronized(serviceLock) {
			// The cast holds because addService keys each flow by the same class whose provider
			// created its value.
			@Suppress("UNCHECKED_CAST")
			services[type]?.asStateFlow() as StateFlow<T>?
		}
}
