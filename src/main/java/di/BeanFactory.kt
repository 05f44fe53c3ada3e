/*
 * Creates each instance by delegating to the inherited resolve with the scope.
 */
package di

import definition.BeanDefinition
import scope.Scope

class BeanFactory(beanDefinition: BeanDefinition) : Bean(beanDefinition) {

    override fun create(scope: Scope): Any {
        return resolve(scope)
    }

}
