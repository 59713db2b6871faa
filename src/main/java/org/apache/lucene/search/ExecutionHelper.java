package org.apache.lucene.search;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.lucene.util.NamedThreadFactory;
import org.apache.lucene.util.ThreadInterruptedException;

/**
 * Runs submitted tasks on an executor and yields their results in completion order, as
 * IndexSearcher's private helper of the same name does.
 */
public final class ExecutionHelper<T> implements Iterator<T>, Iterable<T> {
  private final CompletionService<T> service;
  private int numTasks;

  public ExecutionHelper(final Executor executor) {
    this.service = new ExecutorCompletionService<T>(executor);
  }

  public static ExecutorService CreateExcutor(int PoolSize, String name) {
    return Executors.newFixedThreadPool(PoolSize, new NamedThreadFactory(name));
  }

  public static void shutdownExecutorService(ExecutorService executor) {
    if (executor != null)
      executor.shutdown();
  }

  public void submit(Callable<T> task) {
    this.service.submit(task);
    ++numTasks;
  }

  @Override
  public boolean hasNext() {
    return numTasks > 0;
  }

  @Override
  public T next() {
    if (!this.hasNext())
      throw new NoSuchElementException();
    try {
      return service.take().get();
    } catch (InterruptedException e) {
      throw new ThreadInterruptedException(e);
    } catch (ExecutionException e) {
      throw new RuntimeException(e.getCause());
    } finally {
      --numTasks;
    }
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Iterator<T> iterator() {
    return this;
  }
}
